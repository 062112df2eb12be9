/*
 * Backs a marketplace booking detail screen with settings read from the repository and fleet
 * store, booking acceptance, flight lookup and route directions. Each request goes through
 * launchRequest on viewModelScope with a request lambda, a success lambda and a final lambda that
 * calls clearError. The success lambda posts to one of the three LiveData2 fields. acceptBook and
 * requestFlightInfo show loading before the request and hide it on success; fetchDirections only
 * hides it. The getters read repository state on each access rather than caching it.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import org.json.JSONObject
import javax.inject.Inject

class MarketPlaceDetailViewModel @Inject constructor() : AppViewModel() {

    val flightInfo = LiveData2<FlightInfo>()

    val direction = LiveData2<DirectionsRoute>()

    val acceptResult = LiveData2<AcceptResponse>()

    /**
     * Returns the fleet store's getUnitDistance value for the local database, or an empty string
     * when that is null.
     */
    val driverName: String
        get() = FleetInfoStore.INSTANCE.getUnitDistance(repository.localDataSource.database) ?: ""

    val isOnline: Boolean
        get() = TripSettings.is24Hour(repository)


    fun hasFlag(book: String?): Boolean {
        return TripSettings.isFareShown(repository, book)
    }

    fun isConnected(): Boolean{
        return repository.isSocketConnected()
    }

    fun isReady(): Boolean{
        return TripSettings.showTotalWithoutPromo(repository)
    }

    fun hasActiveTrip(): Boolean{
        return repository.getCurrentTrip() != null
    }

    /**
     * book.bookId must be non-null, or the !! throws before any request is made.
     */
    fun acceptBook(book: Booking2, location: Location) {
        showLoading()
        val params = HashMap<String, Any>()
        params["bookId"] = book.bookId!!
        // Longitude comes first, so lng 106.7 and lat 10.8 are sent as [106.7, 10.8].
        params["geo"] = arrayListOf(location.longitude, location.latitude)

        launchRequest(viewModelScope,
                { repository.acceptBooking(params) },
                {
                    hideLoading()
                    // Only returnCode 200 changes the booking. A reservation is stored with status
                    // 2 and startTrip false; an immediate booking becomes the current book with
                    // status 3 and startTrip true. Any other code leaves the book unsaved but
                    // still reaches acceptResult.
                    if (it.returnCode == 200) {
                        if (book.isReservation) {
                            book.startTrip = false
                            book.status = 2
                        } else {
                            repository.setCurrentBookId(book.bookId)
                            book.startTrip = true
                            book.status = 3
                        }
                        // Saved after the status change, so the stored copy carries the new status
                        // and startTrip.
                        repository.saveBook(book)
                    }
                    acceptResult.setValue(it)
                }, null,
                { clearError() })
    }


    fun requestFlightInfo(ident: String?, departureTime: Long?, faFlightId:String?) {
        showLoading()
        val params = JSONObject()
        // org.json's put removes the key when the value is null, so a null ident or departureTime
        // is left out of the request.
        params.put("ident", ident)
        params.put("departuretime", departureTime)
        // A null or empty faFlightId leaves faFlightID out of the request.
        if (faFlightId != null && faFlightId.isNotEmpty() ){
            params.put("faFlightID", faFlightId)
        }

        launchRequest(viewModelScope,
                { repository.remoteDataSource.getFlightInfo(params) },
                {
                    hideLoading()
                    flightInfo.setValue(it)
                }, null,
                { clearError() })
    }

    fun fetchDirections(context: Context, startPoint: String, endPoint: String) {
        launchRequest(viewModelScope,
                { getApiConfig(context).getDirections(startPoint, endPoint, true, repository.travelMode()) },
                {
                    hideLoading()
                    // Results of any other type are dropped, and direction keeps its previous
                    // value.
                    if (it is DirectionsRoute) {
                        direction.setValue(it)
                    }
                }, null,
                { clearError() })
    }

    val tripStatus: Int
        get() = repository.reminderMinutes()

    val tripCount: Int
        get() = repository.getAddressFormat()

    /**
     * Null when the fleet store has no value for the maximum dispatch distance.
     */
    val distance: Double?
        get() = FleetInfoStore.INSTANCE.getMaxDispatchDistance(repository.localDataSource.database)

    /** The fleet hides the payment method for this driver's vehicle type. */
    fun shouldHidePayment(): Boolean = repository.vehicleTypeOf(repository.getVehicle()?.vehicleType)?.hpm == true

    /** QUpMap's isLaunchQUpGlobal: the fleet's map switch. */
    fun getMapType(): Boolean = FleetInfoStore.INSTANCE.isSwitchMap(repository.localDataSource.database)
}
