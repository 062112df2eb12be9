/*
 * Holds one chat message of a booking, and Gson reads its text from either "message" or "body".
 * Equality and hashing use only the id, so copies with a different status or text count as the
 * same message.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Message(
    var bookId: String,
    var id: String,
    var isSender: Boolean,
    @SerializedName(value = "message", alternate = ["body"]) var message: String? = null,
    var time: String? = null,
    var status: Int
) : Serializable {

    /**
     * Declared outside the constructor, so copy, toString and the overridden equals ignore it.
     */
    var sender: String? = null

    /**
     * Values for status.
     */
    companion object {
        const val ERROR = 0
        const val SUCCESS = 1
        const val SENDING = 2
    }

    override fun equals(other: Any?): Boolean {
        return other is Message && this.id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
