package unnamed

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import java.io.File
import java.util.HashMap
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * View model of the active-job screens (BooksActivity: BookDetailFragment, PaymentCompletedDoneFragment; also called
 * BookDetailPresenter). Reads the stored bookings and settings, and sends the driver's steps of a job to the server
 * through the repository; the screen hears back through [bookStatusEvents], [errorMessageEvents], [orderStatusEvents].
 */
class BooksViewModel @Inject constructor() : AppViewModel() {

    /** (bookId, action) for the screen: -2 redraw the stored booking, 5 reopen the booking screen, 7 the job was completed. */
    val bookStatusEvents = LiveData2<Pair<String?, Int?>?>()

    /** A status text (String) or a selected stop index (Int) for the screen. */
    val messageEvents = LiveData2<Any?>()

    /** Messages of refused or failed steps. */
    val errorMessageEvents = LiveData2<String>()

    /** (bookId, stop order) of a delivery stop whose step the server accepted. */
    val orderStatusEvents = LiveData2<Pair<String?, Int?>>()

    /** The passenger's other numbers (relay numbers); the first one non-empty replaces the booking's phone. None at first, so the job screen calls the booking's own. */
    private val phones = LiveData2<ArrayList<String>>().apply { value = arrayListOf() }

    // ---- stored bookings and trip ----

    fun getBook(bookId: String?): Booking2? = bookId?.let { repository.getBook(it) }

    fun getActiveBooks(): List<Booking2> = repository.getBooks()

    fun getTrip(): Trip? = repository.getCurrentTrip()

    fun getBooksForTrip(trip: Trip): List<Booking2> = repository.getTripBooks(trip.tripId)

    fun getBookTimestamp(bookId: String): Long = repository.getBookTimestamp(bookId)

    /** Stores how long the no-show countdown of [bookId] has run. */
    fun setBookTime(bookId: String, elapsed: Long) = repository.saveBookTimestamp(bookId, elapsed)

    fun getBookingInfo(bookId: String): TrackSummary? = repository.getBookInfo(bookId)

    /** The booking's status tag is no longer shown (its summary screen took over). */
    fun hideBookStatus(bookId: String) = repository.saveBookFlag(bookId, false)

    /** The summary of a completed booking makes it the current one until Done. */
    fun startBook(bookId: String) = repository.setCurrentBookId(bookId)

    fun markBookViewed(bookId: String) = repository.saveBookFlag(bookId, true)

    fun getPhone(): LiveData<ArrayList<String>> = phones

    // ---- settings the screen reads ----

    fun isBookVerified(): Boolean = repository.isVerified()

    /** Face-mask checks are on for this fleet. */
    fun isVerificationRequired(): Boolean = repository.isFaceMaskRequired()

    /** The face-mask warning has not yet been shown for [bookId]. */
    fun isBookActive(bookId: String): Boolean = repository.shouldShowFaceMaskWarning(bookId)

    /** How often the super-helper guide was shown; [setShiftStatus] stores the new count. */
    fun getQueueSize(): Int = repository.getCounter()

    fun setShiftStatus(count: Int) = repository.setCounter(count)

    /** Travel mode handed to the navigation apps. */
    val currencyIso: String? get() = repository.getLocationMode()

    /** Times are shown in 24-hour form. */
    val isTripActive: Boolean get() = fleetFlag { isFormat24Hour(it) }

    /** Address2.shortAddress/subAddress form of this fleet. */
    val pendingCount3: Int get() = repository.getAddressFormat()

    fun addressFormat(): Int = pendingCount3

    /** The SOS number stored from getSOSPhoneNumber (police), with the fleet's support number as fallback. */
    val vehicleType: String? get() = repository.getNumber()

    val regionCode: String? get() = repository.getSupportPhone()

    val supportPhone: String? get() = repository.getSupportPhone()

    /** Help centre: VoIP account (the driver's SIP name) and number. */
    val driverName: String? get() = repository.getDriverName()

    val countryCode: String? get() = repository.getSupportPhone()

    fun getAvatarBaseUrl(): String = repository.getBaseUrl(true)

    fun isBookPaid(vehicleType: String?): Boolean = vehicleType != null && repository.getRateFor(vehicleType) > 0.0

    fun hasAssignedTrip(): Boolean = repository.hasVehicleAssigned()

    fun isTracking(): Boolean = fleetFlag { isVoipCallPassengerEnabled(it) }

    fun canCallPassenger(): Boolean = fleetFlag { isVoipPassengerMobileEnabled(it) }

    fun isPaymentMethodHidden(): Boolean = repository.vehicleTypeOf(repository.getVehicle()?.vehicleType)?.hpm == true

    /** The driver is reminded to collect the balance of bookings paid partly (payment type 13). */
    fun isCollectBalanceReminderEnabled(): Boolean = fleetFlag { isCashExcessFlow(it) }

    /** The fleet hides the destination of ride-now bookings of [vehicleType] until pick-up. */
    fun isDestinationHiddenForNow(vehicleType: String?): Boolean =
        repository.vehicleTypeOf(vehicleType)?.hideDesOD == true

    /** The fleet hides the destination of reservations of [vehicleType] until pick-up. */
    fun isDestinationHiddenForReservation(vehicleType: String?): Boolean =
        repository.vehicleTypeOf(vehicleType)?.hideDesRV == true

    fun isSosEnabled(): Boolean = fleetFlag { isSosDriverEnabled(it) }

    fun isExtraDestinationAllowed(): Boolean = isSosEnabled()

    fun isSignatureRequired(): Boolean = fleetFlag { isSwitchMap(it) }

    fun isConnected(): Boolean = repository.isSocketConnected()

    fun isAutoDispatch(): Boolean = repository.shouldShowToolTip()

    fun isNavigating(): Boolean = fleetFlag { isDocumentMenu(it) }

    fun getIsDispatched(): Boolean = fleetFlag { isCancelWOD(it) }

    fun getIsCashEnabled(): Boolean = fleetFlag { isCashPaymentActive(it) }

    fun hasPendingRating(): Boolean = repository.isWaitingReview()

    private inline fun fleetFlag(read: FleetInfoStore.(net.sqlcipher.database.SQLiteDatabase) -> Boolean): Boolean =
        FleetInfoStore.INSTANCE.read(repository.localDataSource.database)

    fun noShowConfig(): CountDownState? = repository.getCountDownState()

    val driverProfile: CountDownState? get() = repository.getCountDownState()

    // ---- steps of the job (socket) ----

    private fun bookParams(bookId: String?, location: Location?): JSONObject = JSONObject().apply {
        put("bookId", bookId)
        if (location != null) {
            put("geo", JSONArray(arrayListOf(location.longitude, location.latitude)))
        }
    }

    /** Runs one step; on success the stored booking is moved to [status] (when given) and redrawn. */
    private fun step(bookId: String?, status: Int?, stop: ShipmentOrder.Stop?, event: Int = -2, call: suspend () -> Any?) {
        showLoading()
        runRequest(viewModelScope, { call() }, {
            hideLoading()
            if (bookId != null && status != null) repository.updateBookStatus(bookId, status)
            if (stop != null) orderStatusEvents.value = bookId to stop.order
            bookStatusEvents.value = bookId to event
        }, {
            hideLoading()
            errorMessageEvents.value = it.message ?: it.toString()
        })
    }

    /** Arrived at the pick-up (or at [stop] of a delivery as [role]); [photoPath] is the proof kind. */
    fun callArrived(book: Booking2, location: Location, stop: ShipmentOrder.Stop?, role: String) {
        val params = bookParams(book.bookId, location).put("role", role)
        stop?.order?.let { params.put("order", it) }
        step(book.bookId, if (stop == null) 17 else null, stop) { repository.arriveBooking(params) }
    }

    fun pickUp(book: Booking2, location: Location) {
        val params = bookParams(book.bookId, location)
        step(book.bookId, if (book.deliveryInfo != null) 14 else 4, null) { repository.pickup(params) }
    }

    /** Drops the passenger at the extra destination while it isn't dropped (then stored dropped), else at the destination. */
    fun dropOff(bookId: String, location: Location) {
        val book = repository.getBook(bookId)
        val params = bookParams(bookId, location)
        val extra = book?.extraDestination?.firstOrNull()
        if (extra != null && extra.isDropped != true) {
            step(bookId, null, null) { repository.dropExtraDestination(params).also { extra.isDropped = true; repository.saveBook(book) } }
        } else {
            step(bookId, Booking2.DROPPED_OFF, null) { repository.drop(params).also { saveTicket(it) } }
        }
    }

    /** The receipt a step's reply carries is stored: the fees the driver may adjust, the summary after completion. */
    private fun saveTicket(reply: Any?) {
        (reply as? ResponseHolder)?.response?.let { repository.saveReceipt(it) }
    }

    /**
     * Completes a dropped-off job at the total of its stored receipt (as the driver adjusted it); the server's receipt
     * is stored, the job ends (the summary reads the receipt) and its summary opens (event [Booking2.COMPLETED]).
     */
    fun completeTrip(bookId: String, location: Location) {
        val params = bookParams(bookId, location)
        getTicket(bookId)?.let {
            params.put("fare", it.fare)
            params.put("total", it.getTotal(it.subTotal, it.airportActive, it.tollFee, getPaymentMethod(it.currencyISO)))
        }
        step(bookId, null, null, Booking2.COMPLETED) { repository.completeTrip(params).also { saveTicket(it) }.endsJob(bookId) }
    }

    fun callCollectGoods(book: Booking2, location: Location, stop: ShipmentOrder.Stop?) {
        val params = bookParams(book.bookId, location)
        stop?.order?.let { params.put("order", it) }
        step(book.bookId, Booking2.DELIVERING, stop) { repository.deliveryCollect(params) }
    }

    /** Delivers to [stop] with the delivery photos taken; once the server has the last recipient delivered, the job is completed. */
    fun completeDelivery(book: Booking2, location: Location, stop: ShipmentOrder.Stop?) {
        val params = bookParams(book.bookId, location).put("photos", JSONArray(book.deliveryPhotos ?: arrayListOf<String>()))
        stop?.order?.let { params.put("order", it) }
        step(book.bookId, null, stop) {
            val delivered = repository.deliveryDeliver(params)
            if (delivered.status == "delivered") repository.deliveryComplete(bookParams(book.bookId, location)).endsJob(book.bookId!!) else delivered
        }
    }

    /** Completes the pickup side ([base64Image]: the role, sender or merchant) with the goods photos: on to the recipients. */
    fun completeJob(book: Booking2, location: Location, stop: ShipmentOrder.Stop?, base64Image: String) {
        val params = bookParams(book.bookId, location).put("role", base64Image)
            .put("photos", JSONArray(book.goodPhotos ?: arrayListOf<String>()))
        step(book.bookId, Booking2.DELIVERING, stop) { repository.deliveryComplete(params) }
    }

    fun noShowCountDown(bookId: String, tripId: String?, location: Location) {
        val params = bookParams(bookId, location).put("tripId", tripId)
        step(bookId, null, null) { repository.noShowCountDown(params) }
    }

    /** NoShowLocationHandler's confirm: the passenger did not show. */
    fun reportNoShow(bookId: String, tripId: String?, location: Location) {
        val params = bookParams(bookId, location).put("tripId", tripId)
        step(bookId, null, null) { repository.noShow(params).endsJob(bookId) }
    }

    /** A reply to a step that ends the job (complete, cancel, no-show): when the server took it, the booking leaves the phone; after a cancel or no-show the job's screen, finding none, goes to the main screen, after a completion the summary opens. */
    private fun <T> T.endsJob(bookId: String): T = also {
        if ((it as? BaseResponse)?.returnCode ?: 1 == 1) repository.removeBook(bookId)
    }

    /** Pricing type 1 (affiliate) cancels with "cancel", the others with "driver_cancel". */
    fun cancelBook(bookId: String, pricingType: Int) {
        val params = bookParams(bookId, null)
        step(bookId, null, null) {
            (if (pricingType == 1) repository.cancelTrip(params) else repository.driverCancel(params)).endsJob(bookId)
        }
    }

    /** Asks the server for the booking's state again (a push opened the screen). */
    fun checkStatus(bookId: String, fromPush: Boolean) {
        val params = bookParams(bookId, null).put("isFCM", fromPush)
        step(bookId, null, null) { repository.ticketDetail(params) }
    }

    /** Reopens the booking screen on the stored booking. */
    fun reloadBook(bookId: String) {
        bookStatusEvents.value = bookId to 5
    }

    fun updateDestination(destination: Address2, bookId: String): LiveData<UpdateDestinationResponse?> = liveData {
        val params = JSONObject().put("bookId", bookId).put("destination", JSONObject(Gson().toJson(destination)))
        val response = request { repository.updateBDestination(params) }
        if (response != null) repository.saveBookingLocation(bookId, destination)
        emit(response)
    }

    // ---- SOS ----

    fun sendSms(bookId: String) {
        val params = HashMap<String, Any>()
        params["bookId"] = bookId
        runRequest(viewModelScope, { repository.sendSms(params) }, {}, { postError(it) })
    }

    fun callSosToCc(lat: Double, lng: Double, bookId: String?) {
        val params = JSONObject().put("bookId", bookId).put("lat", lat).put("lng", lng)
        runRequest(viewModelScope, { repository.sos(params) }, {}, { postError(it) })
    }

    fun loadNearbyLocations(lat: Double, lng: Double): LiveData<SOSNumberResponse?> = getSOSNumber(lng, lat)

    fun loadMessages(): LiveData<List<EmergencyContact>?> = getContacts()

    fun getEmergencyContacts(): LiveData<List<EmergencyContact>?> = getContacts()

    // ---- shared with the other screens of the job ----

    fun loadBookDetails(ident: String, time: Long?, faFlightId: String?): LiveData<FlightInfo?> =
        callSocketFlightInfo(ident, time, faFlightId)

    fun uploadPhoto(file: File, bookId: String?, pendingAction: Int, stop: ShipmentOrder.Stop?): LiveData<Pair<Int?, List<String>>> =
        uploadFile(bookId ?: "", file, stop, pendingAction)

    fun loadFleetVehicles(fleetId: String, vehicleType: String, corporateId: String?): LiveData<DestinationInfoResponse?> =
        getFleetInfo(fleetId, vehicleType, corporateId)

    fun loadMenu(menuData: ShipmentOrder.MenuData, currencyISO: String?): LiveData<MenuDetail?> =
        getMenuDetail(currencyISO, menuData)

    fun loadFormattedAmount(menuId: String?, currencyISO: String?): LiveData<String?> = getMenuItems(menuId, currencyISO)

    private suspend fun <T> request(block: suspend () -> T): T? = try {
        block()
    } catch (e: Exception) {
        hideLoading()
        postError(e)
        null
    }

    fun getBookingFinished(tripId: String): LiveData<Trip?> = liveData {
        emit(request { repository.getFinishedBooking(tripId) })
    }

    fun getContacts(): LiveData<List<EmergencyContact>?> = liveData {
        val response = request { repository.getContacts() }
        // Any response other than a returnCode of 200, or no response at all, is emitted as
        // null.
        if (response != null && response.returnCode == 200)
            emit(response.response)
        else
            emit(null)
    }

    fun getFleetInfo(fleetId: String, vehicleType: String, corporateId: String?): LiveData<DestinationInfoResponse?> = liveData {
        // A null corporateId is sent as an empty string.
        val jsonObject: JSONObject = ApiRequests.buildVehicleRequest(fleetId, vehicleType, corporateId ?: "")
        emit(request { repository.getFleetInfo(jsonObject) })
    }

    fun getMenuDetail(currencyISO: String?, menuData: ShipmentOrder.MenuData): LiveData<MenuDetail?> = liveData {
        val params = HashMap<String, Any?>()
        params["currency"] = currencyISO
        params["items"] = menuData.selectedItems
        emit(request { repository.getMenuDetail(params) })
    }

    fun getMenuItems(menuId: String?, currencyISO: String?): LiveData<String?> = liveData {
        if (menuId == null) return@liveData
        val bd = request { repository.getMenu(menuId, currencyISO) }
        bd?.let { emit(it.data?.cashUrlHint()) }
    }

    fun getReceipt(queries: HashMap<String, Any>): LiveData<ReceiptResponse?> = liveData {
        emit(request { repository.fetchReceipt(queries) })
    }

    /**
     * تحميل تفاصيل الإيصال من الذاكرة المحلية إن وُجدت، وإلا من الخادم.
     */
    fun getReceipt(bookId: String): LiveData<Booking?> = liveData {
        // A cache hit emits and ends here, so no request is made and no loading indicator is
        // shown.
        val cachedBooking = repository.getReceipt(bookId)
        if (cachedBooking != null) {
            emit(cachedBooking)
            return@liveData
        }

        val params = HashMap<String, Any>()
        params["bookId"] = bookId
        showLoading()
        val responseConfig = request { repository.fetchReceipt(params) }

        if (responseConfig == null) {
            emit(null)
            return@liveData
        }

        hideLoading()

        // A non-200 reply emits null and stores nothing as a receipt.
        if (responseConfig.returnCode != 200 || responseConfig.response.isNullOrEmpty()) {
            emit(null)
            return@liveData
        }

        val booking = responseConfig.response!![0]
        repository.saveReceipt(booking)
        emit(booking)
    }

    /**
     * استعلام عن معلومات رحلة الطيران عبر الـ Socket بناءً على رقم الرحلة والوقت.
     */
    fun callSocketFlightInfo(ident: String, time: Long?, faFlightId: String?): LiveData<FlightInfo?> = liveData {
        showLoading()
        val requestJson = JSONObject().apply {
            put("ident", ident)
            // With org.json, putting a null time removes the key, so departuretime is omitted when
            // time is null.
            put("departuretime", time)
            if (!faFlightId.isNullOrEmpty()) {
                put("faFlightID", faFlightId)
            }
        }

        val response = request { repository.getFlightInfo(requestJson) }
        // On failure this emits nothing, so observers see no value.
        if (response != null) {
            hideLoading()
            emit(response)
        }
    }

    /**
     * استعلام عن رقم الطوارئ (SOS) الخاص بالموقع المحدد.
     */
    fun getSOSNumber(lng: Double, lat: Double): LiveData<SOSNumberResponse?> = liveData {
        val requestJson = JSONObject().apply {
            // Order is longitude then latitude, e.g. [46.7, 24.7].
            put("geo", JSONArray(arrayListOf(lng, lat)))
        }

        val response = request { repository.getSosPhoneNumber(requestJson) }
        response?.let { repository.saveNumber(it.SOSPhoneNumber) }

        emit(response)
    }

    /**
     * رفع صورة مرفقة بالحجز وإرجاع روابط الملفات المرفوعة مع ترتيب المحطة.
     */
    fun uploadFile(bookId: String, file: File, recipient: ShipmentOrder.Stop?, pendingAction: Int): LiveData<Pair<Int?, List<String>>> = liveData {
        val bodyText = bookId.toRequestBody("text/plain".toMediaTypeOrNull())
        // The part is always labelled image/png, whatever the file's extension.
        val requestFile = file.asRequestBody("image/png".toMediaTypeOrNull())
        val bodyFile = MultipartBody.Part.createFormData("files", file.name, requestFile)

        showLoading()
        val responseFiles = request { repository.uploadDeliveryImage(bodyFile, bodyText) }
        hideLoading()

        if (responseFiles == null) {
            // On failure the list is empty, and the order is null when there is no recipient.
            emit(recipient?.order to arrayListOf<String>())
            return@liveData
        }

        // المسارات النسبية تُكمَّل بعنوان الخادم الأساسي
        val mappedUrls = responseFiles.map { relativePath ->
            if (relativePath.startsWith("http")) relativePath else repository.getBaseUrl(true) + relativePath
        }

        repository.saveBookTags(bookId, pendingAction == 1235, mappedUrls)
        emit(recipient?.order to mappedUrls)
    }

    // ---- adjust fees (AdjustFeesFragment) ----

    /** A receipt was stored by [storeTicketAndNotify] and the screens showing it have not yet taken that in. */
    private var receiptStored = false

    /** The stored receipt of [bookId] that the fee screen edits. */
    fun getTicket(bookId: String?): Booking? = bookId?.let { repository.getReceipt(it) }

    /** The fleet's rounding rule for [currencyISO], which the receipt's total follows. */
    fun getPaymentMethod(currencyISO: String?): FleetInfo.CurrencyRule? =
        repository.localDataSource.getRoundingForCurrency(currencyISO)

    /** The fleet caps what a driver may charge (its payment limitation is on). */
    fun isNoShowEnabled(): Boolean = repository.isSignupComplete()

    /** The fleet's payment limit in [currencyISO] (0 when none is set for it). */
    fun getBookFare(currencyISO: String?): Double = repository.getRateFor(currencyISO)

    /** Stores the additional services chosen for [bookId] on the stored booking. */
    fun updateServices(bookId: String?, services: ArrayList<ServiceItem>) = repository.saveBookServices(bookId, services)

    /** Stores the edited receipt and has the booking redrawn from the store. */
    fun storeTicketAndNotify(receipt: Booking) {
        repository.saveReceipt(receipt)
        receiptStored = true
        bookStatusEvents.value = receipt.bookId to -2
    }

    /** Whether a receipt was stored since the last call; the flag is cleared by asking. */
    fun consumeReloadFlag(): Boolean {
        val stored = receiptStored
        receiptStored = false
        return stored
    }
}
