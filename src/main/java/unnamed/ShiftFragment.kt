/*
 * Shows the shift state from ShiftViewModel: the status text and the button label both follow
 * onDuty, a non-null shiftError shows a failure message, and a tap on the button asks the view
 * model to start or end the shift.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * The shift screen: whether the driver is on shift, and the button that starts or ends it.
 */
class ShiftFragment @Inject constructor() : BaseFragment<ShiftViewModel>() {

    override val layoutResId: Int get() = R.layout.shift_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = presenter ?: return
        val status = ViewCompat.requireViewById<TextView>(view, R.id.tvShiftStatus)
        val button = ViewCompat.requireViewById<Button>(view, R.id.btnShift)
        // A null value counts as off duty, so both texts read off-duty until a true value arrives.
        presenter.onDuty.observe(viewLifecycleOwner) { onDuty ->
            status.setText(if (onDuty == true) R.string.shift_on_duty else R.string.shift_off_duty)
            button.setText(if (onDuty == true) R.string.end_shift else R.string.start_shift)
        }
        presenter.shiftError.observe(viewLifecycleOwner) { code ->
            if (code != null) activity?.showMessage(R.string.shift_change_failed)
        }
        button.addOnClick { presenter.toggleShift() }
        // Runs after the observers are attached and reads the stored flag each time the view is
        // created.
        presenter.loadShift()
    }
}
