/*
 * Backs a trip or reservation screen. Its actions, which start a job, fetch flight info or cancel,
 * each build a JSONObject of query fields, show loading and run the request in viewModelScope.
 * Results go out through actionResult, flightInfo, or a BookActionEvent posted on the injected
 * bus. Most other members are getters that query the repository, TripSettings or FleetInfoStore on
 * each access, so they reflect the current stored settings rather than a snapshot. Because bus is
 * a lateinit field, cancel's success path needs injection to have completed.
 */
package unnamed

import android.location.Location
import androidx.lifecycle.viewModelScope
import org.json.JSONArray
import org.json.JSONObject
import javax.inject.Inject

class TripDetailViewModel @Inject constructor() : AppViewModel() {

    @Inject
    lateinit var bus: EventBus

    val actionResult = LiveData2<StatusResponse>()
    val flightInfo = LiveData2<FlightInfo>()
    val errors = LiveData2<ArrayList<String>>()

    val tripCount: Int
        get() = repository.getAddressFormat()

    val tripStatus: String?
        get() = repository.getBaseUrl(true)

    /**
     * This value is inverted: it is true when the repository reports that no verification is
     * required.
     */
    val isPaymentPending: Boolean
        get() = repository.isVerificationRequired(true).not()

    /** Travel mode handed to the navigation apps (also BooksViewModel.currencyIso). */
    val driverName: String?
        get() = repository.getLocationMode()

    /**
     * Publishes a new list holding the masked phone number from FleetInfoStore, or an empty list
     * when there is none, so observers receive a value every time.
     */
    fun postErrorMessage() {
        val list = arrayListOf<String>()
        val message = FleetInfoStore.INSTANCE.getMaskedPhoneNumber(repository.localDataSource.database)
        if (!message.isNullOrEmpty()) {
            list += message
        }
        errors.value = list
    }

    val origin: String?
        get() = TripSettings.founderFundUrl(repository)

    val vehicleType: String?
        get() = TripSettings.helpCentreSip(repository)

    /**
     * This is the same check that hasCancelWodPolicy returns.
     */
    val isCancellable: Boolean
        get() = FleetInfoStore.INSTANCE.isCancelWOD(repository.localDataSource.database)

    val isOnline: Boolean
        get() = repository.isOnline()

    /**
     * This is the same TripSettings.is24Hour check that is24HourFormat returns.
     */
    val hasPendingTrip: Boolean
        get() = TripSettings.is24Hour(repository)

    val isRideStarted: Boolean
        get() = TripSettings.isPaymentHidden(repository)

    val isDirty: Boolean
        get() = repository.isWaiting()

    /**
     * A null id short-circuits to false without querying the repository.
     */
    fun hasTrip(tripId: String?) = (tripId != null && repository.getTrip(tripId) != null)

    /**
     * isShowTotalWithoutPromo returns this same value.
     */
    val isRunning: Boolean
        get() = TripSettings.showTotalWithoutPromo(repository)

    val isDriverArrived: Boolean
        get() = repository.isActive()

    val isSelectedBooking: Boolean
        get() = repository.isVehicleEnabled()

    fun isValidCode(code: String?) = TripSettings.hideDestinationNow(repository, code)

    /**
     * True whenever the repository holds a current trip, whatever that trip's state is.
     */
    val isPaid: Boolean
        get() = repository.getCurrentTrip() != null

    fun isCouponApplied(code: String?) = TripSettings.hideDestinationReservation(repository, code)

    val isTripActive: Boolean
        get() = repository.hasBooks()

    fun isAllowedZone(zoneId: String?) = TripSettings.isFareShown(repository, zoneId)

    /**
     * Uses the same masked phone number lookup as postErrorMessage and is true when the result is
     * non-empty.
     */
    val isTripCompleted: Boolean
        get() = !FleetInfoStore.INSTANCE.getMaskedPhoneNumber(repository.localDataSource.database).isNullOrEmpty()

    val isRatingRequired: Boolean
        get() = repository.isLoggedIn()

    /**
     * Only returnCode 1 stores the book id as current and marks that book with status 3. A null
     * bookId is still stored as current, but no status is updated. The response is posted to
     * actionResult in every case.
     */
    fun handleResult(response: StatusResponse) {
        if (response.returnCode == 1) {
            repository.setCurrentBookId(response.bookId)
            response.bookId?.let { repository.updateBookStatus(it, 3) }
        }
        actionResult.value = response
    }

    fun startJob(bookId: String, location: Location?) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        location?.let {
            // The location is sent as [longitude, latitude]. For example, lng 106.7 and lat 10.8
            // give "geo": [106.7, 10.8]. Without a location, the geo key is left out.
            val array = JSONArray()
            array.put(it.longitude)
            array.put(it.latitude)
            queries.put("geo", array)
        }
        showLoading()
        runRequest(viewModelScope, {
            repository.startTripStatus(queries)
        }, {
            hideLoading()
            handleResult(it)
        }, onComplete = {
            clearError()
        })
    }

    val driverTripId: String?
        get() = TripSettings.fleetPhone(repository)

    fun getBooking(bookId: String): Booking2? = repository.getBook(bookId)

    fun callSocketFlightInfo(ident: String?, departureTime: Long?, faFlightId: String?) {
        showLoading()
        val queries = JSONObject()
        queries.put("ident", ident)
        // In org.json, put with a null value removes the key, so a null ident or departure time is
        // left out of the query.
        queries.put("departuretime", departureTime)
        if (faFlightId.isNullOrEmpty().not()) {
            queries.put("faFlightID", faFlightId)
        }
        runRequest(viewModelScope, {
            repository.remoteDataSource.getFlightInfo(queries)
        }, {
            hideLoading()
            flightInfo.value = it
        }, onComplete = {
            clearError()
        })
    }

    /**
     * Unlike startJob, this does not post to actionResult; on success, the screen is told through
     * the bus to close.
     */
    fun cancel(bookId: String, pricingType: Int) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        showLoading()
        // A response that is not a BaseResponse counts as returnCode 1, so it also posts the
        // finish event. A BaseResponse with returnCode 0, for example, posts nothing.
        runRequest(viewModelScope, {
            // A pricing type of 1 (affiliate) cancels with "cancel"; any other value with
            // "driver_cancel".
            if (pricingType == 1) {
                repository.cancelTrip(queries)
            } else {
                repository.driverCancel(queries)
            }
        }, onSuccess = {
            // Action 4 (finished) closes the reservation's screen.
            if ((it as? BaseResponse)?.returnCode ?: 1 == 1) bus.post(BookActionEvent(4))
        }, onComplete = {
            clearError()
        })
    }

    // ---- settings the reservation screen reads (BookReservationDetailFragment) ----

    /** The fleet requires the face-mask check before a job starts. */
    fun isFaceMaskRequired(): Boolean = repository.isFaceMaskRequired()

    /** Times are shown in 24-hour form. */
    fun is24HourFormat(): Boolean = TripSettings.is24Hour(repository)

    /** The fare is shown before the promo is taken off. */
    fun isShowTotalWithoutPromo(): Boolean = isRunning

    /**
     * This is the same repository.getBaseUrl(true) read that backs tripStatus, but it is declared
     * non-null here.
     */
    fun getAvatarBaseUrl(): String = repository.getBaseUrl(true)

    /** The QUp map renderer is used (QUpMap.setupMap's isLaunchQUpGlobal). */
    fun getMapProvider(): Boolean = FleetInfoStore.INSTANCE.isSwitchMap(repository.localDataSource.database)

    /** The passenger can be called over VoIP (Booking2.isShowVoip). */
    fun getVoipSetting(): Boolean = FleetInfoStore.INSTANCE.isVoipCallPassengerEnabled(repository.localDataSource.database)

    fun isOperatorCallEnabled(): Boolean = FleetInfoStore.INSTANCE.isVoipCallCCEnabled(repository.localDataSource.database)

    /**
     * True when TripSettings.helpCentreSip gives a non-empty value, which is the same value
     * exposed as vehicleType.
     */
    fun isHelpCentreVoip(): Boolean = !TripSettings.helpCentreSip(repository).isNullOrEmpty()

    /** The driver's own VoIP (SIP) account used for free calls. */
    fun getHelpCentreVoipAccount(): String? = repository.getUsername()

    fun isCollectBalanceReminderEnabled(): Boolean = FleetInfoStore.INSTANCE.isCashExcessFlow(repository.localDataSource.database)

    /** Cancelling without the cancellation policy is allowed. */
    fun hasCancelWodPolicy(): Boolean = FleetInfoStore.INSTANCE.isCancelWOD(repository.localDataSource.database)

    fun shouldShowTooltip(): Boolean = repository.shouldShowToolTip()

    fun isDocumentsEnabled(): Boolean = FleetInfoStore.INSTANCE.isDocumentMenu(repository.localDataSource.database)
}
