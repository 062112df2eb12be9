package unnamed

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus

/**
 * The app's one event bus (Otto). Otto delivers on the main thread only, so an event posted from
 * another thread (socket callbacks, the location service) is handed to the main thread first.
 */
class EventBus : Bus() {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event)
        } else {
            mainHandler.post { super.post(event) }
        }
    }
}
