package unnamed

import java.io.Serializable

/** Reply of socket `getFlightInfo`: a flight's times. */
data class FlightInfo(
    var flightNumber: String? = null,
    var airline: String? = null,
    var departureTime: Long = 0,
    var arrivalTime: Long = 0,
    var status: String? = null
) : Serializable
