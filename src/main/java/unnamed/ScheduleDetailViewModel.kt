package unnamed

import android.content.Context
import javax.inject.Inject
import org.json.JSONObject
import androidx.lifecycle.viewModelScope

class ScheduleDetailViewModel @Inject constructor() : AppViewModel() {

    val tripLiveData = LiveData2<Trip>()
    val startTripLiveData = LiveData2<StartTripResponse>()
    val startTripErrorLiveData = LiveData2<ApiException>()
    val routeLiveData = LiveData2<DirectionsRoute>()
    val notesLiveData = LiveData2<ArrayList<String>>()
    val contactLiveData = LiveData2<ContactRequest>()
    val acceptTripLiveData = LiveData2<Trip>()
    val acceptTripErrorLiveData = LiveData2<ApiException>()

    fun getTripNumber(): String = repository.localUrl

    fun getPassengerCount(): Int = repository.localIndex

    // region Trip Status Helper Methods

    fun isTripInactive(): Boolean = !repository.isLocalStateFlag(true)

    fun isCancelled(): Boolean = repository.isTripCancelled()

    fun isCashTrip(): Boolean = repository.isCashTrip()

    fun isOpenTrip(): Boolean = repository.isOpenTrip()

    fun isScheduled(): Boolean = repository.isScheduledTrip()

    fun isActive2(): Boolean = repository.isTripActive()

    fun isCompleted(): Boolean = repository.isTripCompleted()

    // endregion

    fun loadNotes() {
        val notesList = ArrayList<String>()
        val note = repository.localAddress
        // A null or empty note leaves the list empty, but observers still get a list.
        if (!note.isNullOrEmpty()) {
            notesList.add(note as String)
        }
        notesLiveData.value = notesList
    }

    fun getTripById(id: String): Trip = repository.getTrip(id)

    fun loadTripDetail(id: String) {
        // The fetched trip must carry a tripId. Its stored copy is deleted before the fresh one is
        // saved. On failure, observers only see the value cleared.
        launchSafely(viewModelScope, { repository.getTripDetail(id) }, onSuccess = { trip ->
            repository.deleteTrip(trip.tripId!!)
            repository.saveTrip(trip)
            tripLiveData.value = trip
        }, onError = {
            clearError()
            tripLiveData.clearValue()
        })
    }

    // region API Calls
    fun startTrip(tripId: String) {
        val jsonObject = JSONObject()
        jsonObject.put("tripId", tripId)
        launchSafely(
            viewModelScope,
            { repository.startTripIntercity(jsonObject) },
            onSuccess = { response ->
                if (response.code == null || response.code != 1) {
                    // Only a code of exactly 1 counts as success; a null or any other code sends
                    // response.info to the error stream.
                    startTripErrorLiveData.value = response.info
                } else {
                    // Both local writes finish before startTripLiveData fires, so observers read
                    // the updated stored trip.
                    repository.saveTripCount(tripId, 3)
                    repository.saveTripStatus(tripId, Trip.TripStatus.STARTED)
                    startTripLiveData.value = response
                }
            },
            onError = { throwable ->
                if (throwable is ApiException) {
                    // Only ApiException reaches observers; any other failure is cleared without a
                    // signal.
                    startTripErrorLiveData.value = throwable
                } else {
                    clearError()
                }
            })
    }

    fun acceptTrip(tripId: String) {
        val updateMap = HashMap<String, String>()
        updateMap["tripId"] = tripId
        launchSafely(
            viewModelScope,
            { repository.acceptTrip(updateMap) },
            onSuccess = { trip -> acceptTripLiveData.value = trip },
            onError = { throwable ->
                if (throwable is ApiException) {
                    // As in startTrip, non-ApiException failures are dropped silently.
                    acceptTripErrorLiveData.value = throwable
                } else {
                    clearError()
                }
            })
    }
    // endregion

    fun requestContact(phone: String, cc: String?, name: String?) {
        contactLiveData.value = ContactRequest(phone, cc, name)
    }

    fun displayRoute(context: Context, start: String, end: Array<String>) {
        launchSafely(viewModelScope, {
            val uc = getApiConfig(context)
            val source = repository.localSource
            uc.getDirectionsWithWaypoints(start = start, points = *end, legIsLastItem = true, source = source)
        },
            onSuccess = { response ->
                if (response is DirectionsRoute) {
                    routeLiveData.value = response
                } else if (response is MapError) {
                    // Code 1 resets the config to null and fetches a new map token. Other MapError
                    // codes are cleared. Responses of any other type are ignored.
                    when (response.code) {
                        1 -> {
                            setApiConfig(null)
                            fetchMapToken()
                        }
                        else -> clearError()
                    }
                }
            })
    }


    fun getTripStops(id: String): List<Book> {
        return repository.getTripsForId(id)
    }

    fun hasActiveTrip(): Boolean = repository.isLocalOnline()

    fun getPickupAddress(): String = repository.localBookNote

    fun getDropoffAddress(): String = repository.localEmailText

    fun getVehicleType(): String = repository.localEmailValue

    fun getFormattedPrice(): String {
        val costs = repository.bookings
        // Only the first booking is formatted; null or empty bookings give "".
        if (costs?.isNotEmpty() == true) {
            val cost = costs[0]
            return CurrencyFormatter.MoneyFormatter.format(cost.currencyISO, cost.value)
        }
        return ""
    }

    class ContactRequest(var phone: String?, val countryCode: String?, val name: String?)
}
