/*
 * Click handler that dismisses the given dialog and does nothing when the dialog is null.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogAction(private val dialog: AlertDialog?) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog?.dismiss()
    }
}
