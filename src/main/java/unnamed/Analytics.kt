package unnamed

import android.content.Context

/** The app's usage events (sign-in and the like), sent with the device's event reports (see [AppConfig]). */
class Analytics private constructor() {

    fun trackEvent(name: String) {
        AppConfig.log(TAG, name)
    }

    companion object {
        private const val TAG = "Analytics"
        private val instance = Analytics()

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context?): Analytics = instance
    }
}
