/*
 * Holds screen state for booking a preferred-type trip: searching routes between two points,
 * loading a route's detail and a pickup zone name, and posting a trip offer. Each request goes
 * through launchRequest on viewModelScope with a repository call, a handler that posts the result
 * into one of the LiveData2 holders, and a trailing handler that clears or nulls that holder.
 * searchRoute records the departure and arrival pair in selectedRoute before calling the
 * repository, so getSelectedRoute reflects the latest search. The plain getters read locally
 * stored values straight from the repository without any request.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class PreferredViewModel @Inject constructor() : AppViewModel() {

    private val routeList = LiveData2<List<RouteModel>>()
    private val pickupZoneResult = LiveData2<TimeZoneRecord>()
    private val routeDetailResult = LiveData2<RouteDetail>()
    /**
     * Departure and arrival of the latest search; null until searchRoute runs or after
     * setSelectedRoute(null).
     */
    private var selectedRoute: Pair<String, String>? = null
    private var selectedModel: RouteModel? = null
    private val routeError = LiveData2<String>()
    private val tripResult = LiveData2<TripResponse>()
    /**
     * Selection flag: selectRoute posts 1 and clearSelection posts 0.
     */
    private val routeState = LiveData2<Int>()

    fun getPickupZoneResult(): LiveData2<TimeZoneRecord> = pickupZoneResult

    fun getRouteDetailResult(): LiveData2<RouteDetail> = routeDetailResult

    fun getSelectedRoute(): Pair<String, String>? = selectedRoute

    fun getTripResult(): LiveData2<TripResponse> = tripResult

    fun getRouteError(): LiveData2<String> = routeError

    fun getRouteList(): LiveData2<List<RouteModel>> = routeList

    fun getRouteState(): LiveData2<Int> = routeState

    fun getSelectedModel(): RouteModel? = selectedModel

    /**
     * A null model still posts 1 but keeps the previous selectedModel, which stays null if nothing
     * was ever selected.
     */
    fun selectRoute(model: RouteModel?) {
        if (model != null) {
            selectedModel = model
        }
        routeState.value = 1
    }

    fun clearSelection() {
        routeState.value = 0
    }

    /**
     * Reads the stored vehicle and looks up a locally stored number keyed by its vehicleType; with
     * no vehicle, null is passed as the key.
     */
    fun getFare(): Double {
        val vehicle = repository.getVehicle()
        val margin = repository.getLocalCountFor(vehicle?.vehicleType)
        return margin
    }

    fun getDistance(): Double? {
        return repository.getLocalDoubleValue()
    }

    fun getServerTime(): Long {
        return repository.getLocalDuration()
    }

    fun getRouteEndpoints(): Pair<String?, String?> {
        return repository.getLocalPairs()
    }

    fun isTripAvailable(): Boolean {
        return repository.is24HourFormat()
    }

    fun getPickupName(): String? {
        return repository.getLocalBookNote()
    }

    /**
     * The pair is stored inside the request block, just before repository.searchRoute, so it is
     * set when the request runs rather than when this method is called.
     */
    fun searchRoute(departure: String, arrival: String) {
        launchRequest(viewModelScope
            , {setSelectedRoute(Pair(departure, arrival)); repository.searchRoute(departure, arrival)}
            , {getRouteList().value = it}
            ) {
                // The trailing handler posts null to the list, so observers see no result instead
                // of the previous one.
                clearError()
                getRouteList().value = null
            }
    }

    fun createPreferredTrip(time: String, seats: Int, routeId: String, routeNumber: Int, date: String) {
        val queries = HashMap<String, Any>()
        queries["routeId"] = routeId
        queries["routeNumber"] = routeNumber
        queries["date"] = date
        queries["time"] = time
        queries["seats"] = seats
        // The type is fixed; routeNumber and seats go in as Int values and the rest as strings.
        queries["tripType"] = "preferred"
        showLoading()

        launchRequest(viewModelScope,
            {repository.offerTrip(queries)},
            { response ->
                hideLoading()
                // The trip is saved locally only when present, but the whole response is posted
                // either way.
                if (response.trip != null) {
                    repository.saveTrip(response.trip!!)
                }
                getTripResult().value = response
            }
            ) { code ->
                hideLoading()
                // An ApiException posts its code to routeError; any other failure only clears the
                // error.
                if (code is ApiException) {
                    getRouteError().value = code.code
                } else {
                    clearError()
                }
            }
    }

    fun setSelectedRoute(route: Pair<String, String>?) {
        selectedRoute = route
    }

    fun loadPickupZone(geo: String) {
        launchRequest(viewModelScope,
            {repository.getIntercityZoneName(geo)}
            , {
                hideLoading()
                pickupZoneResult.value = it
            }
            ) {
                hideLoading()
                pickupZoneResult.value = null
            }
    }

    /**
     * Precondition: model._id and model.routeNumber must be non-null, since !! throws inside the
     * request block otherwise.
     */
    fun loadRouteDetail(model: RouteModel) {
        launchRequest(viewModelScope
            , {repository.getRouteDetail(model._id!!, model.routeNumber!!, "preferred")}
            , {getRouteDetailResult().value = it}
            ) {
                clearError()
                getRouteDetailResult().value = null
            }
    }
}
