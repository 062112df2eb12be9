/*
 * Click handler that cancels its captured dialog on any click; the clicked view is ignored.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class CancelDialogClickTwo(private val dialog: AlertDialog) : Lambda<Unit>(1),  Function1<View, Unit> {
    override fun invoke(it: View) {
        dialog.cancel()
    }

}
