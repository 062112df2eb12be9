package unnamed

import java.io.Serializable

/** A zone of the fleet's marketplace setting; [isCurrentZone] marks the zones the driver picked. */
class Zone(
    var _id: String? = null,
    var zoneName: String? = null,
    var isCurrentZone: Boolean? = null
) : Serializable {
    override fun equals(other: Any?) = other is Zone && other._id == _id

    override fun hashCode() = _id?.hashCode() ?: 0
}
