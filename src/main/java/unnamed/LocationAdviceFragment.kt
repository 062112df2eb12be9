/*
 * Shows the location-setting guide in a web view and sends the driver to the system's location
 * settings, then reports on each resume whether the device meets the mode the view model requires.
 * onViewCreated copies the required mode from the activity's intent into LocationAdviceViewModel
 * before building the guide URL, since guideUrl reads it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.woma.driver.R
import javax.inject.Inject

/**
 * Advice on the device's location setting: the guide page for this Android version and a button
 * to the system's location settings. Once the setting fits, the screen says so.
 */
class LocationAdviceFragment @Inject constructor() : BaseFragment<LocationAdviceViewModel>() {

    override val layoutResId: Int get() = R.layout.location_advice_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = presenter ?: return
        // A missing extra or no activity falls back to 13, any mode with GPS.
        presenter.requiredMode = activity?.intent?.getIntExtra("requiredMode", 13) ?: 13
        ViewCompat.requireViewById<WebView>(view, R.id.wvLocationGuide).apply {
            settings.useWideViewPort = true
            settings.javaScriptEnabled = true
            loadUrl(presenter.guideUrl())
        }
        ViewCompat.requireViewById<TextView>(view, R.id.btnGoSetting).setText(R.string.go_setting)
        ViewCompat.requireViewById<View>(view, R.id.btnGoSetting).addOnClick {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    override fun onResume() {
        super.onResume()
        val root = view ?: return
        // Checked on every resume, so coming back from the system settings updates the text; no
        // presenter counts as not met.
        val met = presenter?.isModeMet(requireContext()) == true
        ViewCompat.requireViewById<TextView>(root, R.id.tvLocationStatus)
            .setText(if (met) R.string.location_setting_ok else R.string.update_setting_location)
    }
}
