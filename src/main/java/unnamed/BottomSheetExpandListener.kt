/*
 * Forces a bottom sheet dialog to open fully expanded when it is shown. It finds the sheet's
 * container view, sets its behavior to expanded, and ignores any failure.
 */
package unnamed

import android.content.DialogInterface
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.R.id as ViewIds2

class BottomSheetExpandListener : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        try {
            // The cast and the non-null assertion below both throw for anything other than a
            // bottom sheet dialog, and the catch swallows that.
            val bottomSheetDialog = dialog as BottomSheetDialog
            val behavior =
                BottomSheetBehavior.from(
                    bottomSheetDialog.findViewById<FrameLayout>(ViewIds2.design_bottom_sheet)!!
                )
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } catch (ex: Throwable) {
            // Expanding the sheet is best effort; failures are ignored
        }
    }
}
