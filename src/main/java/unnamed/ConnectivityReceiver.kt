package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.ralvalix.driver.data.source.QUpService

/**
 * Watches the device's network (CONNECTIVITY_ACTION, registered by every screen). When the network comes back
 * after a loss while the location service runs, the service is started again as the user would, so that it
 * signs the driver in again over the socket.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val online = isOnline(context)
        val regained = online && lastOnline == false
        lastOnline = online
        if (regained && DeviceUtil.isServiceRunning(context, QUpService::class.java)) {
            val restart = Intent(context, QUpService::class.java)
            restart.putExtra("startByUser", true)
            runCatching { context.startService(restart) }
        }
    }

    companion object {
        /** The last state seen by any screen's receiver; null before the first broadcast. */
        private var lastOnline: Boolean? = null

        @Suppress("DEPRECATION")
        @JvmStatic
        fun isOnline(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
            return cm.activeNetworkInfo?.isConnected == true
        }
    }
}
