package unnamed

import android.content.Intent
import android.net.Uri

/**
 * Opens a web page of the service (the more tab's help centre) for the signed-in driver: the driver's id goes
 * along as the page's userId, as the app's other driver pages take it, and the title heads the chooser.
 */
fun BaseFragment<*>.openUrl(url: String, driverId: String?, title: String?) {
    val uri = Uri.parse(url).let {
        if (driverId.isNullOrEmpty()) it else it.buildUpon().appendQueryParameter("userId", driverId).build()
    }
    startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), title))
}
