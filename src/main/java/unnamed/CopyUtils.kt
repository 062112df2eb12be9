package unnamed

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** Copies of objects that share nothing with the original. */
object CopyUtils {
    /** A deep copy of [value] made by serializing it; null for null. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable> deepCopy(value: T?): T? {
        if (value == null) return null
        val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(value) } }.toByteArray()
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as T }
    }
}
