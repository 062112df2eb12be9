package unnamed

import java.io.Serializable

/**
 * One of the fleet's intercity routes between two zones (REST `intercity/routes`, `intercity/search-routes`, and the
 * entries of `intercity/route-notifications`): [routeNumber] 1 runs from [firstLocation] to [secondLocation], any
 * other number the reverse way. [check] flags a route with news for the driver (the dot of its row). Two entries
 * are the same route when their route id and number agree, whatever their flags.
 */
class RouteModel(
    var _id: String? = null,
    var routeId: String? = null,
    var routeNumber: Int? = null,
    var firstLocation: Location? = null,
    var secondLocation: Location? = null,
    var pricePerSeat: List<Balance>? = null,
    var distance: Double? = null,
    var check: Boolean? = null
) : Serializable {

    /** A zone at one end of the route. */
    class Location(
        var name: String? = null,
        var timezone: String? = null
    ) : Serializable

    override fun equals(other: Any?): Boolean =
        other is RouteModel && (other.routeId ?: other._id) == (routeId ?: _id) && other.routeNumber == routeNumber

    override fun hashCode(): Int = (routeId ?: _id).hashCode() * 31 + (routeNumber ?: 0)
}

/** Another name of [RouteModel] (the offer screen's route setting and the intercity route list). */
typealias SearchRequest = RouteModel
