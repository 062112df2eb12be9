/*
 * On any click, moves the bottom sheet governed by the captured behavior to fully expanded; the
 * clicked view plays no part.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ExpandBottomSheetClickThree(private val behavior: BottomSheetBehavior<*>) : Lambda<Unit>(1),  Function1<View, Unit> {
    override fun invoke(it: View) {
        behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
    }
}
