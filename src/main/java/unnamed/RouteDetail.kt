package unnamed

import java.io.Serializable

/**
 * A route's detail (REST `intercity/routes/{routeId}`): its two zones, the setting of each direction
 * ([routeOneSetting] for route number 1, [routeTwoSetting] for the other: distance, price per seat, departure
 * times per weekday) and [departure], the free seats per day ("yyyy-MM-dd") and departure time ("HH:mm").
 */
class RouteDetail(
    var routeId: String? = null,
    var routeNumber: Int? = null,
    var firstLocation: LocationDetail? = null,
    var secondLocation: LocationDetail? = null,
    var routeOneSetting: TripInfo? = null,
    var routeTwoSetting: TripInfo? = null,
    var departure: HashMap<Any, HashMap<Any, Any>>? = null
) : Serializable {

    /** A zone at one end of the route, with the time zone its departure times are read in. */
    class LocationDetail(
        var name: String? = null,
        var timezone: String? = null
    ) : Serializable
}
