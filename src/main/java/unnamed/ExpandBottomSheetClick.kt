/*
 * Click handler that sets its captured bottom sheet behavior to the expanded state on any click,
 * ignoring which view was clicked.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ExpandBottomSheetClick(private val behavior: BottomSheetBehavior<*>) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(it: View) {
        behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
    }
}
