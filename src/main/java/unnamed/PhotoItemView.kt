package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * One uploaded photo of a photo-upload row ([PhotoUploadRow]): the picture at [data] (its URL or file path) and,
 * unless [readOnly], a remove button that reports [CounterAction.DELETE] to [click].
 */
class PhotoItemView(
    val context: Context,
    val rules: ModifierRules,
    val item: MenuComponent,
    val data: Any,
    private val readOnly: Boolean
) {
    var click: ((Pair<CounterAction, Any?>) -> Unit)? = null

    fun getView(): View {
        val size = (context.resources.displayMetrics.density * 80).toInt()
        val frame = FrameLayout(context)
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        frame.addView(image, FrameLayout.LayoutParams(size, size))
        Glide.with(context).load(data.toString()).into(image)
        if (!readOnly) {
            val remove = ImageButton(context).apply {
                setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                background = null
                setOnClickListener { click?.invoke(Pair(CounterAction.DELETE, data)) }
            }
            frame.addView(remove, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        return frame
    }
}
