/*
 * Click handler holding a bottom sheet behavior and switching it to STATE_EXPANDED whenever
 * invoked, regardless of the view passed in.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ExpandBottomSheetClickTwo(private val  behavior: BottomSheetBehavior<*>) : Lambda<Unit>(1),  Function1<View, Unit> {
    override fun invoke(it: View ) {
        behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
    }
}
