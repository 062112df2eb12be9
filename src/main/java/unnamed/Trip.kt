package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An intercity trip the driver runs (table Trip; socket `getMyTrips`, REST `intercity/trips`): a route between two
 * zones at [startTime], its seats and luggage, and the bookings riding on it. The app's code also calls it
 * ReceiptResponse2. [status] holds a [TripStatus] code.
 */
data class Trip(
    var tripId: String? = null,
    var tripType: String? = null,
    var routeNumber: Int = 0,
    var status: Int = 0,
    var estimate: Estimate? = null,
    var realTrip: String? = null,
    var driverId: String? = null,
    var routeFromZoneName: String? = null,
    var routeToZoneName: String? = null,
    @SerializedName(value = "pickupTime", alternate = ["pickUpTime"]) var pickupTime: String? = null,
    var routeFromZoneId: String? = null,
    var routeToZoneId: String? = null,
    var route: String? = null,
    var startTime: String? = null,
    var seats: Int = 0,
    var luggage: Int = 0,
    var bookedSeats: Int = 0,
    var requiredSeats: Int = 0,
    var availableSeats: Int = 0,
    var availableLuggage: Int = 0,
    var currencyISO: String? = null,
    var bookings: ArrayList<Booking2>? = null,
    var timezone: String? = null
) : Serializable {

    /** Where a trip is: open for bookings, picking up (STARTED), carrying (IN_TRANSIT), done or canceled. */
    enum class TripStatus(val code: Int) {
        OPEN(0), STARTED(1), IN_TRANSIT(2), COMPLETED(3), CANCELED(4);

        companion object {
            @JvmStatic
            fun of(code: Int): TripStatus = values().firstOrNull { it.code == code } ?: OPEN
        }
    }

    val tripStatus: TripStatus
        get() = TripStatus.of(status)

    /** The trip's estimate: fare (and the total before any promotion), distance and duration in [durationUnit]. */
    data class Estimate(
        var fare: Double? = null,
        var totalWithoutPromo: Double? = null,
        var distance: Double? = null,
        var duration: Double? = null,
        var durationUnit: String? = null
    ) : Serializable

    /** Who ended a canceled trip ("timeout", "operator"), as the trip push gives it. */
    var finishedBy: String? = null
}
