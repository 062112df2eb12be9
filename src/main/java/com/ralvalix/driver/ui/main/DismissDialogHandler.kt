/*
 * A click listener that calls cancel on the given AlertDialog, which also fires the dialog's
 * cancel listener.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogHandler(private val dialog: AlertDialog) : Function1<View, Unit> {
    override fun invoke(view: View) {
        dialog.cancel()
    }
}
