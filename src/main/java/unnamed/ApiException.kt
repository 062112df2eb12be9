package unnamed

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * An error reply of the REST server: HTTP [httpCode] with the OAuth-style body `{"error": "...", ...}`.
 * "invalid_request" means the access token is missing or no longer valid.
 */
class ApiException(val error: String?, val httpCode: Int, message: String?) : Exception(message) {
    companion object {
        /** The error of [e]'s body; null when the body is not such a JSON object. */
        @JvmStatic
        fun from(e: HttpException): ApiException? {
            val body = try {
                e.response()?.errorBody()?.string()
            } catch (io: java.io.IOException) {
                null
            } ?: return null
            return try {
                val json = JsonParser.parseString(body)
                if (!json.isJsonObject) return null
                val obj = json.asJsonObject
                val error = obj.get("error")?.takeIf { !it.isJsonNull }?.asString
                val description = obj.get("error_description")?.takeIf { !it.isJsonNull }?.asString
                ApiException(error, e.code(), description ?: error ?: e.message())
                    .also { it.details = obj.get("details")?.takeIf { d -> !d.isJsonNull }?.asString }
            } catch (t: RuntimeException) {
                null
            }
        }
    }

    /** The server's error code ("OverLapTrip", "RouteNotFound" ...): the reply's error. */
    val code: String? get() = error

    /** What the error is about, where the reply says (the minutes of "MinStartReservation"). */
    var details: String? = null
}
