package unnamed

import android.location.Location
import androidx.lifecycle.viewModelScope
import org.json.JSONArray
import org.json.JSONObject
import javax.inject.Inject

class TripDetailViewModel @Inject constructor() : AppViewModel() {

    val actionResult = LiveData2<StatusResponse>()
    val flightInfo = LiveData2<FlightInfo>()
    val errors = LiveData2<ArrayList<String>>()

    val tripCount: Int
        get() = repository.localIndex

    val tripStatus: String?
        get() = repository.localKey

    val isPaymentPending: Boolean
        get() = repository.isLocalStateFlag(true).not()

    /** Travel mode handed to the navigation apps (also BooksViewModel.currencyIso). */
    val driverName: String?
        get() = repository.getLocationMode()

    /**
     * Always posts a list, empty when no message is stored, so observers get an update that clears
     * earlier errors.
     */
    fun postErrorMessage() {
        val list = arrayListOf<String>()
        val message = repository.localAddress
        if (!message.isNullOrEmpty()) {
            list += message
        }
        errors.value = list
    }

    val origin: String?
        get() = repository.localEmailText

    val vehicleType: String?
        get() = repository.localEmailValue

    val isCancellable: Boolean
        get() = repository.isLocalFlagSet

    val isOnline: Boolean
        get() = repository.isLocalReadOnly

    val hasPendingTrip: Boolean
        get() = repository.isLocalOpenFlag

    val isRideStarted: Boolean
        get() = repository.isLocalPending

    val isDirty: Boolean
        get() = repository.isLocalDirty

    fun hasTrip(tripId: String?) = repository.isLocalPresent(tripId)

    val isRunning: Boolean
        get() = repository.isLocalEmpty

    val isDriverArrived: Boolean
        get() = repository.isLocalMuted

    val isSelectedBooking: Boolean
        get() = repository.isLocalEnabledFlag

    fun isValidCode(code: String?) = repository.isLocalMatch(code)

    val isPaid: Boolean
        get() = repository.isLocalVerifiedFlag

    fun isCouponApplied(code: String?) = repository.isLocalUnique(code)

    val isTripActive: Boolean
        get() = repository.isLocalCached

    fun isAllowedZone(zoneId: String?) = repository.isLocalNamed(zoneId)

    val isTripCompleted: Boolean
        get() = repository.isLocalOnline

    val isRatingRequired: Boolean
        get() = repository.isLocalLoggedIn

    fun handleResult(response: StatusResponse) {
        // Only a return code of 1 saves the state as false and sets this booking's count to 3;
        // actionResult is posted for every response.
        if (response.returnCode == 1) {
            repository.saveState(false)
            repository.saveBookCount(response.bookId, 3)
        }
        actionResult.value = response
    }

    fun startJob(bookId: String, location: Location?) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        // The coordinates go longitude first, then latitude, and "geo" is left out when no
        // location is given.
        location?.let {
            val array = JSONArray()
            array.put(it.longitude)
            array.put(it.latitude)
            queries.put("geo", array)
        }
        // Loading is hidden only when the result arrives; finally clears the error on every
        // outcome.
        showLoading()
        runRequest(viewModelScope, {
            repository.startTrip(queries)
        }, {
            hideLoading()
            handleResult(it)
        }, onComplete = {
            clearError()
        })
    }

    val driverTripId: String?
        get() = repository.localUrl

    fun getBooking(bookId: String): Booking2? = repository.getBook(bookId)

    fun callSocketFlightInfo(ident: String?, departureTime: Long?, faFlightId: String?) {
        showLoading()
        val queries = JSONObject()
        // With org.json, putting a null value removes the key, so a null ident or departure time
        // is not sent.
        queries.put("ident", ident)
        queries.put("departuretime", departureTime)
        // The flight id is sent only when it is not empty.
        if (faFlightId.isNullOrEmpty().not()) {
            queries.put("faFlightID", faFlightId)
        }
        runRequest(viewModelScope, {
            repository.getFlightInfo(queries)
        }, {
            hideLoading()
            flightInfo.value = it
        }, onComplete = {
            clearError()
        })
    }

    fun cancel(bookId: String, pricingType: Int) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        showLoading()
        runRequest(viewModelScope, {
            // A pricing type of 1 (affiliate) cancels with "cancel"; any other value with
            // "driver_cancel".
            if (pricingType == 1) {
                repository.cancelTrip(queries)
            } else {
                repository.driverCancel(queries)
            }
        }, onComplete = {
            clearError()
        })
    }

    // ---- settings the reservation screen reads (BookReservationDetailFragment) ----

    /** The fleet requires the face-mask check before a job starts. */
    fun isFaceMaskRequired(): Boolean = repository.isFaceMaskRequired()

    /** Times are shown in 24-hour form. */
    fun is24HourFormat(): Boolean = repository.isFeatureEnabled("timeFormat24h")

    /** The fare is shown before the promo is taken off. */
    fun isShowTotalWithoutPromo(): Boolean = isRunning

    fun getAvatarBaseUrl(): String = repository.getBaseUrl(true)

    /** The QUp map renderer is used (QUpMap.setupMap's isLaunchQUpGlobal). */
    fun getMapProvider(): Boolean = repository.isFeatureEnabled("mapQUpGlobal")

    /** The passenger can be called over VoIP (Booking2.isShowVoip). */
    fun getVoipSetting(): Boolean = repository.isFeatureEnabled("voipPassenger")

    fun isOperatorCallEnabled(): Boolean = repository.isFeatureEnabled("callOperator")

    fun isHelpCentreVoip(): Boolean = repository.isFeatureEnabled("helpCentreVoip")

    /** The driver's own VoIP (SIP) account used for free calls. */
    fun getHelpCentreVoipAccount(): String? = repository.getUsername()

    fun isCollectBalanceReminderEnabled(): Boolean = repository.isFeatureEnabled("collectBalanceReminder")

    /** Cancelling without the cancellation policy is allowed. */
    fun hasCancelWodPolicy(): Boolean = repository.isFeatureEnabled("cancelWithoutPolicy")

    fun shouldShowTooltip(): Boolean = repository.shouldShowToolTip()

    fun isDocumentsEnabled(): Boolean = repository.isFeatureEnabled("documents")
}
