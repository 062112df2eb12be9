package unnamed

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.woma.driver.R

/** The app's divider line between the rows of a vertical list (line_divider_8). */
class DividerDecoration(context: Context) : DividerItemDecoration(context, VERTICAL) {
    init {
        ContextCompat.getDrawable(context, R.drawable.line_divider_8)?.let { setDrawable(it) }
    }
}
