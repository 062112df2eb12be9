package unnamed

import android.util.Log

/**
 * The app's event log (push payloads, GPS tracks, VoIP logs): each event is written to the device
 * log under its tag.
 * RemoteLogger.log and DebugLog.log in the code this came from are the same call.
 */
class AppConfig {
    companion object {
        @JvmStatic
        fun logEvent(tag: String, action: String?, data: Any?) = log(tag, action ?: "", data)

        @JvmStatic
        fun log(tag: String, name: String, data: Any?) {
            log(tag, "$name: ${data ?: ""}")
        }

        @JvmStatic
        fun log(tag: String, message: String) {
            Log.i(tag, message)
        }
    }
}
