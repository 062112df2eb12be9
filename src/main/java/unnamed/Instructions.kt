package unnamed

import java.io.Serializable

/** The passenger's note to the driver on a booking, with optional pictures. */
data class Instructions(
    var content: String? = null,
    var image: ArrayList<String>? = null
) : Serializable {
    /** The push handlers' name for [image]. */
    var images: ArrayList<String>?
        get() = image
        set(value) {
            image = value
        }
}
