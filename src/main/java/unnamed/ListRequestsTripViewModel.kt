package unnamed

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * View model of ListRequestsTripActivity: the trips passengers requested on one intercity route,
 * page by page (page 1 starts the list again, later pages are appended).
 */
class ListRequestsTripViewModel @Inject constructor() : AppViewModel() {

    private val trips = LiveData2<List<Trip>>()
    private val loaded = ArrayList<Trip>()

    fun getTripsLiveData(): LiveData2<List<Trip>> = trips

    /** Seats of the driver's vehicle, shown as "booked/capacity" on each row. */
    fun getSeatCapacity(): Int = repository.vehicleTypeOf(repository.getVehicle()?.vehicleType)?.maxPassengers ?: 0

    fun getLocale(): String = repository.getLocale()

    /** The route's direction (routeNumber 1 or 2) selects the departure zone of the trips. */
    fun loadRequests(page: Int, size: Int, route: RouteModel) {
        viewModelScope.launch {
            showLoading()
            try {
                val list = repository.getListTripsOfRoute(page, size, route.routeId ?: "", route.routeNumber ?: 1)
                if (page <= 1) loaded.clear()
                loaded.addAll(list)
                trips.value = ArrayList(loaded)
            } catch (e: Throwable) {
                postError(e)
            } finally {
                hideLoading()
            }
        }
    }
}
