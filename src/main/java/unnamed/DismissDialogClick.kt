/*
 * Click handler that dismisses its captured dialog, rather than cancelling it, on any click.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class DismissDialogClick(private val alterDialog: AlertDialog): Lambda<Unit>(1),  Function1<View, Unit> {
    override fun invoke(it: View) {
        alterDialog.dismiss()
    }
}
