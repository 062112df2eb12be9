/*
 * Click handler for the mail dialog's clear icon: it empties the address field and disables
 * sending.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.EditText

class ClearEmailAction(private val edtEmail: EditText, private val btnSend: Button) : (View) -> Unit {
    override fun invoke(view: View) {
        edtEmail.text.clear()
        btnSend.isEnabled = false
    }
}
