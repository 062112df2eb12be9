package unnamed

import android.net.Uri
import javax.inject.Inject

/** View model of the third-party payment page (GCash top-up, 3-D Secure): tells the page's return from its own steps. */
class ThirdPartyViewModel @Inject constructor() : AppViewModel() {

    /** The page left the payment provider's host: [url] is the return address the app hands back. */
    fun isReturnUrl(startUrl: String, url: String): Boolean {
        val startHost = Uri.parse(startUrl).host
        val host = Uri.parse(url).host
        return startHost != null && host != null && !host.equals(startHost, ignoreCase = true)
    }
}
