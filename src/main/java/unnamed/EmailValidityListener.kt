/*
 * Enables the send button only while EmailValidator accepts the text.
 */
package unnamed

import android.widget.Button

class EmailValidityListener(private val btnSend: Button) : (String) -> Unit {
    override fun invoke(text: String) {
        btnSend.isEnabled = EmailValidator.isValid(text)
    }
}
