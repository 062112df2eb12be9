/*
 * Opens a payment provider's page in a WebView and returns control to the caller once the page
 * navigates away from the provider. The start address comes from the activity's intent extra. Each
 * link the page follows is checked by ThirdPartyViewModel.isReturnUrl against that start address.
 * The first link that passes the check is handed back through finishWith instead of being loaded.
 */
package unnamed

import androidx.core.view.ViewCompat
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.woma.driver.R
import javax.inject.Inject

/**
 * Third-party payment page (ThirdPartyActivity, from the top-up and add-card screens): opens the provider's URL of the
 * "TopUpGCashResponse" extra; when the page returns to another host, that address goes back in "new3rdUrl" with
 * RESULT_OK and the caller finishes the payment with it.
 */
class ThirdPartyFragment @Inject constructor() : BaseFragment<ThirdPartyViewModel>() {

    override val layoutResId: Int get() = R.layout.third_party_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing extra, or one of another type, gives null here. The next check then closes the
        // activity.
        val response = activity?.intent?.getSerializableExtra("TopUpGCashResponse") as? TopUpGCash.GCashResponse
        val startUrl = response?.url
        if (startUrl.isNullOrEmpty()) {
            activity?.finish()
            return
        }
        val progress = ViewCompat.requireViewById<ProgressBar>(view, R.id.pbThirdParty)
        val web = ViewCompat.requireViewById<WebView>(view, R.id.webThirdParty)
        // Both settings are turned on before the first load, so the provider's page runs with
        // scripts and DOM storage from its start.
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A link on a different host from the start address (host A for the start, host B
                // for the link) counts as the return. Returning true stops the WebView from
                // loading that link.
                if (presenter!!.isReturnUrl(startUrl, url)) {
                    finishWith(url)
                    return true
                }
                // A link on the provider's own host, or one without a host, loads in the WebView
                // as usual.
                return false
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                progress.visibility = View.GONE
            }
        }
        web.loadUrl(startUrl)
    }

    private fun finishWith(url: String) {
        // Once the fragment is detached, no result is set and nothing is returned to the caller.
        val activity = activity ?: return
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("new3rdUrl", url))
        activity.finish()
    }
}
