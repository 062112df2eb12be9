package unnamed

import java.io.Serializable

/**
 * The passenger's note to the driver on a booking, with optional pictures; or, opened from the chat, one
 * picture the chat sent ([urlChat]).
 */
data class Instructions(
    var content: String? = null,
    var image: ArrayList<String>? = null,
    var urlChat: String? = null
) : Serializable {
    /** The push handlers' name for [image]. */
    var images: ArrayList<String>?
        get() = image
        set(value) {
            image = value
        }
}
