package com.ralvalix.driver.ui.main

import android.view.View
import androidx.appcompat.app.AlertDialog as t

/**
 * Click handler that cancels the dialog and ignores the clicked view.
 */
class DismissDialogHandler(private val dialog: t) : Function1<View, Unit> {
    override fun invoke(view: View) {
        dialog.cancel()
    }
}
