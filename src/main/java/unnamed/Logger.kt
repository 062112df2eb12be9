package unnamed

import android.util.Log

/** The app's debug log. */
object Logger {
    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
