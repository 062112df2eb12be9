package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.Serializable

/** An additional service of a booking (Book.additional_services as a JSON array). */
data class ServiceItem(
    var serviceId: String? = null,
    var name: String? = null,
    var type: String? = null,
    var fee: Double = 0.0,
    var active: Boolean = false
) : Serializable {
    companion object {
        private class ListToken : TypeToken<ArrayList<ServiceItem>>()

        /** The `services` array of a booking request; null when it is not one. */
        @JvmStatic
        fun parseServiceList(json: JsonElement?): ArrayList<ServiceItem>? = try {
            if (json == null || json.isJsonNull) null else Gson().fromJson(json, ListToken().type)
        } catch (e: RuntimeException) {
            null
        }

        @JvmStatic
        fun toJsonString(services: List<ServiceItem>?): String = Gson().toJson(services ?: emptyList<ServiceItem>())

        @JvmStatic
        fun fromJsonString(json: String?): ArrayList<ServiceItem>? = try {
            if (json.isNullOrEmpty()) null else Gson().fromJson(json, ListToken().type)
        } catch (e: RuntimeException) {
            null
        }
    }
}
