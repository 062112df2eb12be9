/*
 * Wires the settings layout to SettingViewModel. The push switch starts from the stored flag and
 * writes every change back. The vehicle row shows only when the driver has at least one vehicle.
 * The vehicle, shift and location rows each open their own activity. Without a presenter the view
 * stays unwired.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * Settings: push notifications on or off, and the screens under settings: the vehicle to drive
 * (when the driver has vehicles), the shift, and the location-setting guide.
 */
class SettingFragment @Inject constructor() : BaseFragment<SettingViewModel>() {

    override val layoutResId: Int get() = R.layout.setting_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = presenter ?: return
        ViewCompat.requireViewById<SwitchCompat>(view, R.id.swPushNotification).apply {
            isChecked = presenter.isPushEnabled()
            // The listener is attached after isChecked is set, so filling in the stored value does
            // not write it back to the store.
            setOnCheckedChangeListener { _, checked -> presenter.setPushEnabled(checked) }
        }
        ViewCompat.requireViewById<View>(view, R.id.tvSettingVehicle).apply {
            // A vehicle total above zero shows the row.
            if (presenter.hasVehicles()) visibility() else gone()
            addOnClick { startActivity(Intent(requireContext(), LicensePlateActivity::class.java)) }
        }
        ViewCompat.requireViewById<View>(view, R.id.tvSettingShift).addOnClick {
            startActivity(Intent(requireContext(), ShiftActivity::class.java))
        }
        ViewCompat.requireViewById<View>(view, R.id.tvSettingLocation).addOnClick {
            startActivity(Intent(requireContext(), LocationAdviceActivity::class.java))
        }
    }
}
