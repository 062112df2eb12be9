package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/** A reminder the fleet has the app show on the device at a time of day ("HH:mm"). */
data class LocalNotification(
    var title: String? = null,
    var body: String? = null,
    var time: String? = null
) : Serializable {
    companion object {
        /** A JSON array of notifications; null for text that is not one. */
        @JvmStatic
        fun parseList(json: String): ArrayList<LocalNotification>? = try {
            Gson().fromJson<ArrayList<LocalNotification>>(json, object : TypeToken<ArrayList<LocalNotification>>() {}.type)
        } catch (e: RuntimeException) {
            null
        }
    }
}
