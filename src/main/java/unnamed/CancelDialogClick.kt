/*
 * Click handler that cancels the dialog it was built with, whatever view was clicked.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class CancelDialogClick(private val dialog: AlertDialog) : Lambda<Unit>(1),  Function1<View, Unit> {
    override fun invoke(it: View) {
        dialog.cancel()
    }

}
