package unnamed

import android.content.Context
import android.text.format.DateFormat
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * View model of ScheduleActivity (offer a trip on one of the fleet's intercity routes) and of
 * CalendarActivity: the route's detail (zones, distance, price per seat, departure times per
 * weekday), then the offer for a day and time, answered with the offered trip or an error code.
 */
class ScheduleViewModel @Inject constructor() : AppViewModel() {

    private val route = LiveData2<RouteDetail>()
    private val offer = LiveData2<TripResponse>()
    private val error = LiveData2<String?>()
    private var use24Hour = true

    override fun initialize(context: Context) {
        super.initialize(context)
        use24Hour = DateFormat.is24HourFormat(context)
    }

    fun routeDetail(): LiveData2<RouteDetail> = route

    fun offerResult(): LiveData2<TripResponse> = offer

    /** The server's error code ("OverLapTrip", "LimitPerDay" ...), or null for a failure without one. */
    fun offerError(): LiveData2<String?> = error

    /** Days after today that a trip can be offered for: the calendar shows today and the next six. */
    fun intervalDays(): Long = OFFER_DAYS_AHEAD

    /** The most seats one departure can show as free: the driver's vehicle capacity. */
    fun basePrice(): Double = repository.getVehicleSeats()

    /** Whether the hour grid shows 24-hour times (the device setting). */
    fun showPrice(): Boolean = use24Hour

    /** "mi" or "km", the fleet's distance unit. */
    fun distanceUnit(): String = repository.getLocalBookNote() ?: "km"

    fun loadRoute(model: RouteModel) {
        viewModelScope.launch {
            showLoading()
            try {
                route.value = repository.getRouteDetail(model.routeId ?: "", model.routeNumber ?: 0, TRIP_TYPE)
            } catch (e: Throwable) {
                error.value = (e as? ApiException)?.code
            } finally {
                hideLoading()
            }
        }
    }

    /** Offers a trip on the route for date ("yyyy-MM-dd") at time ("HH:mm"); the trip is stored locally. */
    fun offerTrip(routeId: String, routeNumber: Int, date: String, time: String) {
        val queries = HashMap<String, Any>()
        queries["routeId"] = routeId
        queries["routeNumber"] = routeNumber
        queries["date"] = date
        queries["time"] = time
        queries["tripType"] = TRIP_TYPE
        viewModelScope.launch {
            showLoading()
            try {
                val response = repository.offerTrip(queries)
                response.trip?.let { repository.saveTrip(it) }
                offer.value = response
            } catch (e: Throwable) {
                error.value = (e as? ApiException)?.code
            } finally {
                hideLoading()
            }
        }
    }

    private companion object {
        /** Trips on the fleet's routes; preferred routes (PreferredViewModel) send "preferred". */
        const val TRIP_TYPE = "scheduled"
    }
}
