/*
 * Holds the state of a trip detail screen, with each LiveData2 field set by exactly one method.
 * Fleet flags and text are read at once from FleetInfoStore over the local database, and the
 * session token and balances from the repository. Network work (loading, starting and accepting a
 * trip, and directions) runs through launchSafely on viewModelScope and posts to a paired success
 * or error field. loadTripDetail stores the trip and its bookings before it publishes, so
 * getTripById and getTripStops see the new copy once tripLiveData fires.
 */
package unnamed

import android.content.Context
import javax.inject.Inject
import org.json.JSONObject
import androidx.lifecycle.viewModelScope

class ScheduleDetailViewModel @Inject constructor() : AppViewModel() {

    /**
     * Set to the fetched trip on success and to null when loading fails, so observers must handle
     * null.
     */
    val tripLiveData = LiveData2<Trip>()
    val startTripLiveData = LiveData2<StartTripResponse>()
    /**
     * Gets an ApiException from the server's response info when the call returns a rejection, or
     * the thrown one when the call fails that way.
     */
    val startTripErrorLiveData = LiveData2<ApiException>()
    val routeLiveData = LiveData2<DirectionsRoute>()
    val notesLiveData = LiveData2<ArrayList<String>>()
    val contactLiveData = LiveData2<ContactRequest>()
    val acceptTripLiveData = LiveData2<Trip>()
    val acceptTripErrorLiveData = LiveData2<ApiException>()

    /**
     * These getters turn a missing stored value into an empty string, so callers never get null.
     */
    fun getTripNumber(): String = FleetInfoStore.INSTANCE.getPhone(repository.localDataSource.database) ?: ""

    fun getPassengerCount(): Int = FleetInfoStore.INSTANCE.getGoogleAddress(repository.localDataSource.database)

    // region Trip Status Helper Methods

    fun isTripInactive(): Boolean = !repository.isVerificationRequired(true)

    fun isCancelled(): Boolean = FleetInfoStore.INSTANCE.isCancelWOD(repository.localDataSource.database)

    fun isCashTrip(): Boolean = FleetInfoStore.INSTANCE.isVoipCallCCEnabled(repository.localDataSource.database)

    fun isOpenTrip(): Boolean = FleetInfoStore.INSTANCE.isIntercityShowRequestTabOnDriverApp(repository.localDataSource.database)

    fun isScheduled(): Boolean = FleetInfoStore.INSTANCE.isVoipPassengerMobileEnabled(repository.localDataSource.database)

    fun isActive2(): Boolean = FleetInfoStore.INSTANCE.isShowTotalFareWithoutPromotionOnDriverApp(repository.localDataSource.database)

    fun isCompleted(): Boolean = FleetInfoStore.INSTANCE.isSwitchMap(repository.localDataSource.database)

    // endregion

    fun loadNotes() {
        // Always posts a list, holding one entry or none: it is empty when the stored value is
        // null or empty.
        val notesList = ArrayList<String>()
        val note = FleetInfoStore.INSTANCE.getMaskedPhoneNumber(repository.localDataSource.database)
        if (!note.isNullOrEmpty()) {
            notesList.add(note as String)
        }
        notesLiveData.value = notesList
    }

    fun getTripById(id: String): Trip? = repository.getTrip(id)

    fun loadTripDetail(id: String) {
        // Deleting before saving replaces any stored copy. The tripId!! throws when the fetched
        // trip has no id. On failure the error is cleared and tripLiveData becomes null.
        launchSafely(viewModelScope, { repository.getTripDetail(id) }, onSuccess = { trip ->
            repository.deleteTrip(trip.tripId!!)
            repository.saveTrip(trip)
            // The trip's bookings go where getTripStops reads them (the detail's list and map).
            repository.saveBooks(trip.bookings, trip.tripId)
            tripLiveData.value = trip
        }, onError = {
            clearError()
            tripLiveData.value = null
        })
    }

    // region API Calls
    fun startTrip(tripId: String) {
        // The request body is a JSON object with the single key tripId.
        val jsonObject = JSONObject()
        jsonObject.put("tripId", tripId)
        launchSafely(
            viewModelScope,
            { repository.startTripIntercity(jsonObject) },
            onSuccess = { response ->
                if (response.code == null || response.code != 1) {
                    // Only code 1 counts as a successful start; a null code or any other value
                    // posts the response's info as the error.
                    startTripErrorLiveData.value = response.info
                } else {
                    // The local count and STARTED status are saved before startTripLiveData fires,
                    // so observers read the updated trip.
                    repository.saveTripCount(tripId, 3)
                    repository.saveTripStatus(tripId, Trip.TripStatus.STARTED)
                    startTripLiveData.value = response
                }
            },
            onError = { throwable ->
                if (throwable is ApiException) {
                    // Only ApiException failures reach the error field; any other throwable just
                    // clears the error state and posts nothing.
                    startTripErrorLiveData.value = throwable
                } else {
                    clearError()
                }
            })
    }

    fun acceptTrip(tripId: String) {
        // The body is a map with the single key tripId, and the returned trip is posted without
        // being saved locally.
        val updateMap = HashMap<String, Any>()
        updateMap["tripId"] = tripId
        launchSafely(
            viewModelScope,
            { repository.acceptTrip(updateMap) },
            onSuccess = { trip -> acceptTripLiveData.value = trip },
            onError = { throwable ->
                if (throwable is ApiException) {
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
            // The client, travel mode and route request are all fetched inside the launched block.
            // The end array is spread as waypoints, with legIsLastItem set.
            val uc = getApiConfig(context)
            val source = repository.getTravelMode()
            uc.getDirectionsWithWaypoints(start = start, points = *end, legIsLastItem = true, source = source)
        },
            onSuccess = { response ->
                if (response is DirectionsRoute) {
                    routeLiveData.value = response
                } else if (response is MapError) {
                    when (response.code) {
                        // A MapError with code 1 drops the cached config and asks for a new map
                        // token; any other code only clears the error. A response of neither type
                        // posts nothing.
                        1 -> {
                            setApiConfig(null)
                            getMapToken()
                        }
                        else -> clearError()
                    }
                }
            })
    }


    fun getTripStops(id: String): List<Booking2> {
        return repository.getTripBooks(id)
    }

    fun hasActiveTrip(): Boolean = FleetInfoStore.INSTANCE.isDrvCallPaxBookConfirmReservation(repository.localDataSource.database)

    fun getPickupAddress(): String = repository.getSessionToken() ?: ""

    fun getDropoffAddress(): String = FleetInfoStore.INSTANCE.getFounderFundUrl(repository.localDataSource.database) ?: ""

    fun getVehicleType(): String = FleetInfoStore.INSTANCE.getVoipSipCC(repository.localDataSource.database) ?: ""

    fun getFormattedPrice(): String {
        val costs = repository.getMinimumBalances()
        // Only the first minimum balance is formatted, with its ISO currency code; a null or empty
        // list gives an empty string.
        if (costs?.isNotEmpty() == true) {
            val cost = costs[0]
            return CurrencyFormatter.MoneyFormatter.format(cost.currencyISO, cost.value)
        }
        return ""
    }

    class ContactRequest(var phone: String?, val countryCode: String?, val name: String?)

    /** Whether the fleet shows times in 24-hour form (the start time of the trip). */
    fun getDateFormat(): Boolean = repository.is24HourFormat()

    /** The same 24-hour flag, as the booking lists name it. */
    fun getTimeFormat(): Boolean = getDateFormat()

    /** Whether passengers may be called over VoIP (their booking's VoIP account). */
    fun isTripAssigned(): Boolean = FleetInfoStore.INSTANCE.isVoipPassengerMobileEnabled(repository.localDataSource.database)

    /** The phones that calls to passengers go through: posted on [notesLiveData]. */
    fun requestPhones() = loadNotes()
}
