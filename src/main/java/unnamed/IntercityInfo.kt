package unnamed

import java.io.Serializable

/** The intercity trip a booking belongs to. */
data class IntercityInfo(
    var tripId: String? = null,
    var routeId: String? = null,
    var routeNumber: Int = 0,
    var seats: Int = 0,
    var luggage: Int = 0
) : Serializable {
    /** Names of the route's zones (push texts). */
    var routeFromZone: String? = null
    var routeToZone: String? = null
}
