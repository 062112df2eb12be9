/*
 * The keyboard's Done key and the Continue button both run submit(). submit() trims the code, gets
 * the fleet server from the view model, then observes the LiveData that checkFleetCode returns.
 * The result code it delivers opens sign-in or shows a toast. Any value other than the three named
 * constants is reported as a connection error.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.signin.SignInActivity
import com.woma.driver.R
import javax.inject.Inject

/**
 * Fleet code entry (FleetActivity): the driver types the code of the fleet; a code the fleet's server knows and
 * that is active is stored and sign-in opens; an unknown or inactive one is reported, an empty field refused.
 */
class FleetFragment @Inject constructor() : BaseFragment<FleetViewModel>() {

    override val layoutResId: Int get() = R.layout.fleet_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader(view.findViewById<Header>(R.id.fleetHeader))
        setActivityTitle(getString(R.string.fleet_code_title))
        val edtFleetCode = view.findViewById<EditText>(R.id.edtFleetCode)
        // Only the Done action is consumed here. Returning false leaves other actions to their
        // default handling.
        edtFleetCode.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
                true
            } else false
        }
        view.findViewById<Button>(R.id.btnFleetContinue).addOnClick { submit() }
    }

    private fun submit() {
        // The fragment may already be detached when the click or key arrives, and then nothing
        // happens.
        val activity = activity ?: return
        val code = requireView().findViewById<EditText>(R.id.edtFleetCode).text.toString().trim()
        if (code.isEmpty()) {
            activity.showToast(R.string.fleet_code_empty, false)
            return
        }
        val vm = presenter ?: return
        val server = vm.getFleetServer(activity)
        // A null or empty server stops here, before refreshActivity() and before any request.
        if (server.isNullOrEmpty()) {
            activity.showToast(R.string.fleet_code_no_server, false)
            return
        }
        refreshActivity()
        // Each submit observes a new LiveData. Observers bound to viewLifecycleOwner are dropped
        // when the view is destroyed.
        vm.checkFleetCode(server, code).observe(viewLifecycleOwner, Observer { result ->
            when (result) {
                FleetViewModel.FLEET_OK -> {
                    startActivity(SignInActivity.newIntent(activity, null))
                    // Finishing after starting sign-in means Back from sign-in won't return to the
                    // code entry.
                    activity.finish()
                }
                FleetViewModel.FLEET_INVALID -> activity.showToast(R.string.error_fleet_invalid, false)
                FleetViewModel.FLEET_INACTIVE -> activity.showToast(R.string.error_fleet_inactive, false)
                else -> activity.showToast(R.string.error_connection, false)
            }
        })
    }
}
