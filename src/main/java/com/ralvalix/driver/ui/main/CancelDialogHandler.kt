package com.ralvalix.driver.ui.main

import android.view.View
import androidx.appcompat.app.AlertDialog as t

/**
 * Click handler that cancels the given dialog, whichever view was clicked.
 */
class CancelDialogHandler(private val dialog: t) : Function1<View, Unit> {
    override fun invoke(view: View) {
        dialog.cancel()
    }
}
