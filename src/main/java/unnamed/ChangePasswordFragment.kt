/*
 * Checks the three fields on the device before anything is sent, then asks the view model to
 * change the password and turns its result code into a toast. Only a CHANGED result finishes the
 * activity; a wrong current password, a refused change or no reply leave the screen open with the
 * fields as typed.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.ralvalix.driver.Header
import com.woma.driver.R
import javax.inject.Inject

/**
 * Change password (ChangePasswordActivity, from the profile or forced by the main screen): current password, new
 * password twice; the server checks the current one. On success the screen closes.
 */
class ChangePasswordFragment @Inject constructor() : BaseFragment<ChangePasswordViewModel>() {

    override val layoutResId: Int get() = R.layout.change_password_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader(view.findViewById<Header>(R.id.changePasswordHeader))
        setHomeButtonEnabled(true)
        setActivityTitle(getString(R.string.change_password_title))
        view.findViewById<Button>(R.id.btnChangePassword).addOnClick { submit() }
    }

    /**
     * Reads from the fragment's view, so it only works while that view exists, as it does during a
     * button tap.
     */
    private fun text(id: Int) = requireView().findViewById<EditText>(id).text.toString()

    private fun submit() {
        val activity = activity ?: return
        val current = text(R.id.edtCurrentPassword)
        val fresh = text(R.id.edtNewPassword)
        val confirm = text(R.id.edtConfirmPassword)
        // The first failing check wins: current "x", new "abc", confirm "abcd" shows the too-short
        // message, not the mismatch one.
        val error = when {
            current.isEmpty() || fresh.isEmpty() || confirm.isEmpty() -> R.string.change_password_empty
            fresh.length < ChangePasswordViewModel.MIN_LENGTH -> R.string.change_password_too_short
            fresh != confirm -> R.string.change_password_mismatch
            else -> null
        }
        if (error != null) {
            activity.showToast(error, false)
            return
        }
        refreshActivity()
        // Each submit observes a new LiveData tied to the view's lifecycle; with no presenter
        // nothing is sent or shown.
        presenter?.changePassword(current, fresh)?.observe(viewLifecycleOwner, Observer { result ->
            when (result) {
                ChangePasswordViewModel.CHANGED -> {
                    activity.showToast(R.string.change_password_success, false)
                    activity.finish()
                }
                ChangePasswordViewModel.WRONG_PASSWORD -> activity.showToast(R.string.change_password_wrong_current, false)
                ChangePasswordViewModel.FAILED -> activity.showToast(R.string.change_password_failed, false)
                else -> activity.showToast(R.string.error_connection, false)
            }
        })
    }
}
