package unnamed

import java.io.Serializable

/**
 * The driver's operation state (table Operation, pushed by the server as the operation status): [status] of the
 * driver (on/off duty codes of the server), likes and dislikes, rating, the queue joined and the position in it,
 * the vehicle and the shift.
 */
data class ProfileInfo @JvmOverloads constructor(
    var status: Int = 0,
    var liked: Int = 0,
    var disliked: Int = 0,
    var rating: String? = null,
    var timeZone: String? = null,
    var queueId: String? = null,
    var joinedQueue: String? = null,
    var position: String? = null,
    var time: Long = 0,
    var evpNumber: String? = null,
    var evpExpiryDate: String? = null,
    var vehicle: Vehicle? = null,
    var shift: OperatingRule? = null
) : Serializable
