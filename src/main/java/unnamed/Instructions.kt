package unnamed

import java.io.Serializable

/**
 * The passenger's note to the driver on a booking, with optional pictures; or, opened from the chat, one
 * picture the chat sent ([urlChat]).
 */
data class Instructions(
    var content: String? = null,
    var images: ArrayList<String>? = null,
    var urlChat: String? = null
) : Serializable
