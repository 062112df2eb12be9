package unnamed

import org.json.JSONObject

/** Socket request bodies built from a booking's fields. */
object QueryFactory {

    /** The "chat" request: a driver's message to the booking's passenger. */
    @JvmStatic
    fun createSendMessageQuery(
        psgUserId: String,
        fleetId: String,
        bookId: String,
        psgPhone: String,
        message: String?,
        id: String,
        bookFrom: String
    ): JSONObject = JSONObject()
        .put("userId", psgUserId)
        .put("fleetId", fleetId)
        .put("bookId", bookId)
        .put("phone", psgPhone)
        .put("message", message ?: "")
        .put("id", id)
        .put("bookFrom", bookFrom)
}
