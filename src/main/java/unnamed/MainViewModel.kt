/*
 * Backs the driver's main screen: it keeps a set of LiveData2 channels for screen events and
 * results, and passes most reads and writes straight to repository. Requests take one of two
 * routes. launchRequest on viewModelScope writes a success into a LiveData2 field and calls call()
 * on that field on failure. The observeX methods wrap cold flows, built from private FlowCollector
 * extensions, in asLiveData, so the request runs only once the screen observes it. initialize must
 * run first, because updateQueueRange and showNotification use the context it stores. Banner
 * throttling keeps its counters and times in static fields of AppActivity2, outside this view
 * model.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.main.MainActivity
import com.woma.driver.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Created by injection. repository, launchRequest, safeApiCall, safeCall, executeFetch and the
 * loading helpers are not declared in this class and are used as its supertypes provide them.
 */
class MainViewModel @Inject constructor() : AppViewModel(), MainViewModelJoins {

    /**
     * Field-injected after construction, and read only by cancelBooking; reading it before
     * injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var bus: EventBus

    /**
     * One channel for ten screen actions: postActionN sets the value N, so observers of
     * getQueueSizeLive tell the actions apart by number.
     */
    private val actionEvent = LiveData2<Int>()
    fun postAction1() {
        actionEvent.setValue(1)
    }
    fun postAction2() {
        actionEvent.setValue(2)
    }
    fun postAction3() {
        actionEvent.setValue(3)
    }
    fun postAction4() {
        actionEvent.setValue(4)
    }
    fun postAction5() {
        actionEvent.setValue(5)
    }
    fun postAction6() {
        actionEvent.setValue(6)
    }
    fun postAction7() {
        actionEvent.setValue(7)
    }
    fun postAction8() {
        actionEvent.setValue(8)
    }
    fun postAction9() {
        actionEvent.setValue(9)
    }
    fun postAction10() {
        actionEvent.setValue(10)
    }

    /**
     * Only ever set to 1, by postRangeUpdate, so observers react to the signal, not to the number.
     */
    private val rangeUpdateEvent = LiveData2<Int>()

    /**
     * Filled by loadBookings, either from local storage or from the server.
     */
    private val bookings = LiveData2<QueueResponse>()
    /**
     * Holds only the active banners for the target of the last loadBanners call.
     */
    private val banners = LiveData2<List<Banner>>()
    /**
     * Filled by getPaxLocation with the result for the visible map region.
     */
    private val paxLocation = LiveData2<HotelFilter>()

    /**
     * Written by checkIntercityInMain; writing it also updates checkRequested, checkScheduled and
     * scheduled.
     */
    private val intercityMain = LiveData2<TripCheckState>()
    private val intercityList = LiveData2<NotificationsResponse>()

    /**
     * On their false side, the Boolean flags below are set through call(), not through
     * setValue(false).
     */
    private val checkScheduled = LiveData2<Boolean>()
    private val checkRequested = LiveData2<Boolean>()
    private val scheduled = LiveData2<Boolean>()
    private val pendingNotice = LiveData2<Boolean>()
    private val trigger = LiveData2<Boolean>()
    private val checkRequest = LiveData2<Boolean>()

    /**
     * Null until loadBanners runs. It keeps the last requested target even when no banner request
     * was started, and applyTarget exposes it.
     */
    private var applyTo: Banner.BannerType? = null
    /**
     * Null before initialize. showNotification dereferences it with !!, so it throws if initialize
     * was skipped.
     */
    private var mContext: Context? = null

    /**
     * super.initialize runs before the first-time flag is cleared and the context is stored.
     */
    override fun initialize(context: Context) {
        super.initialize(context)
        if (isFirstTime()) {
            setFirstTime(false)
        }
        mContext = context
    }

    /**
     * A success stores the response. A failure still touches the same channel, through call(), so
     * the screen hears about both outcomes.
     */
    fun checkIntercityInList() {
        launchRequest(viewModelScope, { repository.checkIntercityList() }, {
            getIntercityListLive().setValue(it)
        }, onError = {
            getIntercityListLive().call()
        })
    }

    /**
     * A null checkRequested or checkScheduled counts as false. For example, checkRequested=true
     * with checkScheduled=null sets checkRequested and scheduled to true and calls call() on
     * checkScheduled. A failure clears both flags.
     */
    fun checkIntercityInMain() {
        launchRequest(viewModelScope, { repository.checkIntercity() }, {
            getIntercityMainLive().setValue(it)
            setCheckRequested(it.checkRequested == true)
            setCheckScheduled(it.checkScheduled == true)
        }, onError = {
            getIntercityMainLive().call()
            setCheckRequested(false)
            setCheckScheduled(false)
        })
    }


    fun setZones(zones: ArrayList<String>) {
        repository.saveZones(zones)
    }


    /**
     * Returns the action channel fed by postAction1 to postAction10.
     */
    fun getQueueSizeLive(): LiveData2<Int> {
        return actionEvent
    }

    fun getRangeUpdateLive(): LiveData2<Int> {
        return rangeUpdateEvent
    }

    fun getBookingsLive(): LiveData2<QueueResponse> {
        return bookings
    }

    fun getBannersLive(): LiveData2<List<Banner>> {
        return banners
    }

    fun getPaxLocationLive(): LiveData2<HotelFilter> {
        return paxLocation
    }

    fun getQueueSize(): Int {
        return repository.getQueueSize()
    }

    fun setRange(value: Int) {
        repository.saveRange(value)
    }

    /**
     * scheduled is what isMapFlagOff exposes.
     */
    fun setScheduled(on: Boolean) {
        if (on) {
            scheduled.setValue(true)
        } else {
            scheduled.call()
        }
    }

    fun setCurrency(currency: Currency) {
        repository.saveCurrency(currency)
    }

    /**
     * Turning the flag on also turns scheduled on. Turning it off leaves scheduled alone, so
     * scheduled stays true until setScheduled(false) is called.
     */
    fun setCheckRequested(on: Boolean) {
        if (on) {
            checkRequested.setValue(true)
            setScheduled(true)
        } else {
            checkRequested.call()
        }
    }

    /**
     * Same pattern as setCheckRequested: on also sets scheduled; off only clears this flag.
     */
    fun setCheckScheduled(on: Boolean) {
        if (on) {
            checkScheduled.setValue(true)
            setScheduled(true)
        } else {
            checkScheduled.call()
        }
    }

    fun getCurrentCurrency(): Currency {
        return repository.getCurrency()
    }

    fun resetSession() {
        repository.clearSession()
    }

    fun getQueueRangeValue(): Int {
        return repository.getQueueRange()
    }

    fun postRangeUpdate() {
        rangeUpdateEvent.setValue(1)
    }

    fun getRange(): Int {
        return repository.getRange()
    }

    fun isQueueEnabled(): Boolean {
        return repository.isQueueEnabled()
    }

    fun getRemainingTrips(): Int {
        return repository.getRemainingTrips()
    }

    fun isBookingAllowed(): Boolean {
        return repository.isBookingAllowed()
    }

    fun isSurgeActive(): Boolean {
        return repository.isSurgeActive()
    }

    fun isOnTrip(): Boolean {
        return repository.isOnTrip()
    }

    fun isPaused(): Boolean {
        return repository.isPaused()
    }

    fun setAddons(addls: ArrayList<FilterOption>) {
        repository.saveAdditionalRequirements(addls)
    }

    fun setServices(services: ArrayList<FilterOption>) {
        repository.saveServiceTypes(services)
    }

    fun getAddons(): ArrayList<FilterOption>? {
        return repository.getAdditionalRequirements()
    }

    fun getServices(): ArrayList<FilterOption>? {
        return repository.getServiceTypes()
    }

    fun getPendingNoticeFlag(): LiveData2<Boolean> {
        return pendingNotice
    }

    fun postCheckRequest() {
        checkRequest.setValue(true)
    }

    fun getCheckRequestFlag(): LiveData2<Boolean> {
        return checkRequest
    }

    val applyTarget: Banner.BannerType?
        get() = applyTo

    fun isReadyForBooking(): Boolean {
        return repository.isLocalReady()
    }

    fun getDriverProfile(): DriverProfile? {
        return repository.getDriverProfile()
    }

    fun isTripInProgress(): Boolean {
        return repository.isLocalTrip()
    }

    val checkRequestedFlag: LiveData2<Boolean>
        get() = checkRequested

    val checkScheduledFlag: LiveData2<Boolean>
        get() = checkScheduled

    fun getTriggerFlag(): LiveData2<Boolean> {
        return trigger
    }

    fun postTriggerFlag() {
        trigger.setValue(true)
    }

    fun markPendingNotice() {
        pendingNotice.setValue(true)
    }

    fun hasPendingTrip(): Boolean {
        return repository.hasTrip()
    }

    val isMapFlagOff: LiveData2<Boolean>
        get() = scheduled

    /**
     * The liveData block runs once the result is observed. It reverse-geocodes the location
     * through the context's map service. An AddressResult goes on to createBooking, which emits a
     * message String or the created trip. Any other result hides the loading and goes to
     * handleMapError.
     */
    fun getAddressToCarHailing(context: Context, location: Location): LiveData<Any> = liveData {
        showLoading()
        val map = HashMap<String, String>()
        map["origin"] = "${location.latitude},${location.longitude}"
        // The coordinates go as one "latitude,longitude" string.
        val result = getMapService(context).getAddress("${location.latitude},${location.longitude}")
        if (result is AddressResult) {
            createBooking(this, context, result.searchDetail, location)
        } else {
            hideLoading()
            handleMapError(this, result, context)
        }
    }

    /**
     * The pickup gets its GPS as [longitude, latitude] before the Book is serialized, so the
     * request body carries the current position. A null result hides the loading with an error and
     * emits nothing. Otherwise the emitted value is a String message or, for code 1, the result
     * object itself, so observers must check its type.
     */
    suspend fun createBooking(ld: LiveDataScope<Any>, context: Context, rd: BookingLocation?,
                              location: Location) {
        val book = Book()
        rd?.setGeoGps(doubleArrayOf(location.longitude, location.latitude))
        book.setPickup(rd)
        val queries = JSONObject(book.toJson())
        val result = awaitRequest { repository.createBooking(queries) }
        if (result == null) {
            hideLoadingWithError()
        } else {
            hideLoading()
            when (result.code) {
                -1 -> {
                    ld.emit(context.getString(R.string.error_car_hailing_off))
                }
                // Code 1 is a created trip. It is marked started with status 4 and the fleet id,
                // car hailing is switched off, and the trip and its id are stored before the
                // screen receives it.
                1 -> {
                    result.setFleetId(repository.getFleetId())
                    result.setStatus(4)
                    result.setStartTrip(true)
                    repository.setCarHailing(false)
                    repository.saveTrip(result)
                    repository.saveTripId(location, result.bookId)
                    ld.emit(result)
                }
                2 -> {
                    ld.emit(context.getString(R.string.error_car_hailing_not_available))
                }
                3 -> {
                    ld.emit(context.getString(R.string.error_car_hailing_out_zone))
                }
                else -> {
                    ld.emit(context.getString(R.string.error_server_unavailable))
                }
            }
        }
    }

    /**
     * Returns true only when a request was launched; the banners arrive later. Each successful
     * load raises the per-target counter that shouldShowBanner compares with
     * stopDisplayBannerAfter. Only banners whose apply equals the target and whose activate is
     * exactly true are kept, so a null activate is dropped.
     */
    fun loadBanners(target: Banner.BannerType): Boolean {
        applyTo = target
        if (shouldShowBanner(target) && repository.isShowingBanner()) {
            launchRequest(viewModelScope, { repository.getBanners() }, { banners ->
                when (target) {
                    Banner.BannerType.HOME -> {
                        AppActivity2.homeBannerCount = AppActivity2.homeBannerCount + 1
                    }

                    Banner.BannerType.OTHER -> {
                        AppActivity2.otherBannerCount = AppActivity2.otherBannerCount + 1
                    }

                    else -> {}
                }
                getBannersLive().setValue(banners.filter { it.apply == target && it.activate == true })
            })
            return true
        }
        return false
    }

    /**
     * With no setting, both the limit and the interval are 0. againAfter=5 gives 300000 ms when
     * the type is "min" and 5000 ms for any other type. A target stays eligible while its counter
     * is at most the limit and the interval has passed since its stored time.
     */
    fun shouldShowBanner(target: Banner.BannerType?): Boolean {
        val setting = repository.getBannerSetting()
        val stopDisplayBannerAfter = setting?.stopDisplayBannerAfter ?: 0
        val againAfter = setting?.displayBannerAgainAfter?.toLong() ?: 0L
        // The pause between banners is given either in minutes or in seconds
        val interval = if (setting?.displayBannerAgainAfterType == "min") {
            againAfter * 60000
        } else {
            againAfter * 1000
        }
        return when (target) {
            // With stopDisplayBannerAfter=2, counts 0, 1 and 2 pass, so the third successful load
            // is the last one allowed. A limit of 0 allows only the first.
            Banner.BannerType.HOME -> stopDisplayBannerAfter >= AppActivity2.homeBannerCount &&
                    System.currentTimeMillis() - AppActivity2.homeBannerTime >= interval
            Banner.BannerType.OTHER -> stopDisplayBannerAfter >= AppActivity2.otherBannerCount &&
                    System.currentTimeMillis() - AppActivity2.otherBannerTime >= interval
            else -> false
        }
    }

    fun getCarHailingStatus(): Boolean? {
        return repository.isCarHailingEnabled()
    }

    fun getIntercityListLive(): LiveData2<NotificationsResponse> {
        return intercityList
    }

    fun getBookingById(bookId: String): Book? {
        return repository.getBook(bookId)
    }

    fun getIntercityMainLive(): LiveData2<TripCheckState> {
        return intercityMain
    }

    fun getReservations(): List<Book> {
        return repository.getBooks()
    }

    // The observeX calls of the screens run the flow helpers at the end of this class.

    fun observeBookingLocation(location: Location) = getSettingMarketplace(location).asLiveData()


    /**
     * checkBalance may return without emitting, and then this LiveData gets no value.
     */
    fun observeLocation(location: LatLng) = flow<BalanceResponse?> { checkBalance(location) }.asLiveData()


    /**
     * The response is emitted for any return code; only a return code of 1 stores the queue
     * credentials.
     */
    fun observeQueueStatus(queueId: String, location: Location) = joinQueue(queueId, location).asLiveData()


    /**
     * Emits the status code that changeStatus maps from the server's return code.
     */
    fun observeQueueEnabled(enabled: Boolean) = flow<Int> { changeStatus(enabled) }.asLiveData()


    /**
     * driverChanged reaches getReportSettlement as its statistics argument.
     */
    fun observeEarnings(startDate: String, endDate: String, driverId: String,
                        currencyISO: String,
                        driverChanged: Boolean) =
        flow<SettlementResponse?> {
            getReportSettlement(startDate, endDate, driverId, currencyISO, driverChanged)
        }.asLiveData()


    fun observeTripDetail(tripId: String) = flow<CancelResponse> { cancelTripIntercity(tripId) }.asLiveData()

    /**
     * Runs getInboxUnread, which emits only for a verified user and a non-null response.
     */
    fun observeRating() = flow<UnreadCountResponse?> { getInboxUnread() }.asLiveData()


    fun observeNearbyDrivers(location: Location) = flow<ArrayList<QueueItem>?> { getListQueue(location) }.asLiveData()


    fun observeNearbyTrips(location: Location, time: Pair<String, String>, zones: List<String>,
                           mCurrentSetting: CurrentMarketFilter) =
        flow<TripsResponse?> { getListMarketplace(time, mCurrentSetting, location, zones) }.asLiveData()


    fun observeDriverSummary() = getEarning().asLiveData()


    /**
     * A null type is sent as "".
     */
    fun observeCarHailingTrips(page: Int, type: String?) =
        flow<List<RouteModel>?> { getListRoute(page, type ?: "") }.asLiveData()


    fun observeNearbyFares(location: Location) = flow<FaceMaskAuth?> { getMaskFaceSetting(location) }.asLiveData()

    /** Queue position polling of the map tab: "pos/total" text, then 1 when the driver left the queue. */
    fun getQueuePosition(location: Location) = flow<Any> { getPosition(location) }.asLiveData()

    fun observeLeaveQueue() = leaveQueue().asLiveData()

    fun isLoggedIn() = repository.isLoggedIn()

    /** The driver's duty status: 1 available, 2 not available. */
    fun getStatusValue(): Int = repository.getDutyStatus()

    /** The fleet's face-mask check is due (on, and the last verification older than its time range). */
    fun shouldShowFaceMask() = !repository.isVerificationRequired(false)

    /** The signed-in driver's name and avatar. */
    fun getUserLoginInfo() = repository.getDriverInfo()

    fun getSupportUrl(): String? = repository.getSupportUrl()

    fun getDriverPhone(): String? = repository.getDriverPhone()

    fun isOnDuty() = repository.isOnDuty()

    fun shouldShowToolTipFilter() = repository.shouldShowToolTipFilter()

    /**
     * The global build's switch for the Tencent map inside China (QUpMap.setupMap): on when the
     * fleet lets its drivers switch the map (fleet info `switchMap`).
     */
    fun isTencentMapAllowed(): Boolean = repository.isSwitchMap()


    /**
     * Returns "" when no user id is stored.
     */
    fun getUserId(): String {
        return repository.getUserId() ?: ""
    }


    fun getPaymentMethod(): CashWalletSetting? {
        return repository.getCashWalletSetting()
    }


    fun getDriverSetting() = repository.getDriverSetting()


    fun getDeviceToken(): String? {
        return repository.getDeviceToken()
    }


    /**
     * Returns true only for an existing license with isActive == true that is not expired. Expiry
     * needs all three: a non-empty date, isExpired == true, and that date already in the past. For
     * example, a past date with isExpired=false still counts as valid.
     */
    fun isLicenseValid(): Boolean {
        val license = repository.getLicense()
        if (license != null) {
            val expiryDate = license.expiryDate
            val expired = expiryDate != null && expiryDate.isNotEmpty() && license.isExpired == true &&
                    DateUtils.parseDate(expiryDate).time - System.currentTimeMillis() < 0L
            if (license.isActive == true && !expired) {
                return true
            }
        }
        return false
    }


    fun getLicense() = repository.getLicense()


    fun isTripActive(): Boolean {
        return repository.isTripActive()
    }


    fun getUnreadCount(): Int {
        return repository.getUnreadCount()
    }


    fun isCashOnly(): Boolean {
        return repository.isCashOnly()
    }


    fun isOnlineMode(): Boolean {
        return repository.isLocalOnline()
    }


    fun isAuthorized() = repository.isAuthorized()


    fun isWorkingHours() = repository.isWorkingHours()


    fun isPrepaidEnabled(): Boolean {
        return repository.isPrepaidEnabled()
    }


    fun isFleetEnabled(): Boolean {
        return repository.isFleetEnabled()
    }


    fun isAutoAccept(): Boolean? {
        return repository.isAutoAccept()
    }


    fun isIntercityEnabled(): Boolean {
        return repository.isIntercityEnabled()
    }


    fun isSharingTrips(): Boolean {
        return repository.isSharingTrips()
    }


    fun isSharingLocation(): Boolean {
        return repository.isSharingLocation()
    }


    fun isPaxRequest() = repository.getPaxLocationFlag()


    fun isNotRestricted(): Boolean {
        return !repository.isRestricted(false)
    }


    fun isAutoOffline(): Boolean {
        return repository.isAutoOffline()
    }


    fun isQueueActive(): Boolean {
        return repository.isQueueActive()
    }


    fun isPaymentEnabled(): Boolean {
        return repository.isPaymentEnabled()
    }


    fun isRatingEnabled(): Boolean {
        return repository.isRatingEnabled()
    }


    fun isProfileCompleted(): Boolean {
        return repository.isProfileCompleted()
    }


    fun isDocumentExpired(): Boolean {
        return repository.isDocumentExpired()
    }


    /** The base URL of the server's images: banners and avatars come as paths on it. */
    fun getCurrentVehicleName(): String {
        // A null base URL comes back as "".
        return repository.getBaseUrl(true) ?: ""
    }


    fun getDriverId(): String {
        return repository.getDriverId()
    }


    fun getVehicleType() = repository.getVehicleType()


    fun getFleetName() = repository.getFleetName()


    fun getPhoneNumber() = repository.getPhoneNumber()


    fun isVehicleTypeAllowed(): Boolean {
        // A missing vehicle or vehicle type is checked as "".
        return repository.isVehicleTypeAllowed(repository.getVehicle()?.vehicleType ?: "")
    }


    /** The fleet shows the preferred-route mode on the intercity page (generalSetting.intercityShowPreferredTabOnDriverApp). */
    fun isPreferredTabShown(): Boolean =
        FleetInfoStore.INSTANCE.isIntercityShowPreferredTabOnDriverApp(repository.localDataSource.database)


    fun isZoneSelected(zoneName: String?): Boolean {
        return repository.isZoneSelected(zoneName)
    }


    fun isAllowedZone(zoneName: String?): Boolean {
        return repository.isAllowedZone(zoneName)
    }


    fun isCarHailingAvailable(): Boolean {
        return repository.isCarHailingAvailable()
    }


    fun getDialogFlag(): Int {
        return repository.getDialogFlag()
    }


    /** The zones the driver's marketplace filter keeps, null before any was saved. */
    fun getZoneList(): ArrayList<String>? {
        return repository.getZones()
    }


    /**
     * Returns currencies: the locally stored list, or repository.getCurrencyList() when that list
     * is null or empty.
     */
    fun getZones(): List<Currency> {
        val list = repository.getLocalCurrencies()
        return if (list.isNullOrEmpty()) {
            repository.getCurrencyList()
        } else {
            list
        }
    }


    fun getTotalTrips(): Int {
        return repository.getTotalTrips()
    }


    /**
     * Averages stars over times to one decimal: stars=47 and times=10 give 4.7. Zero stars or zero
     * times give "5.0". A missing profile or rating gives "".
     */
    fun getRatingText(): String {
        repository.getProfileInfo()?.rating?.let {
            return if (it.stars > 0 && it.times > 0) {
                CurrencyFormatter.round(it.stars.toDouble() / it.times, 1).toString()
            } else {
                "5.0"
            }
        }
        return ""
    }


    /**
     * Returns null when no local URL is stored; otherwise the user id is appended as a query, as
     * in "X" becoming "X/?userId=<id>".
     */
    fun getSocketUrl(): String? {
        val url = repository.getLocalUrl()
        return if (url.isNullOrEmpty()) {
            null
        } else {
            "$url/?userId=${repository.getUserId()}"
        }
    }


    /**
     * Only a MapError emits anything; codes other than 1, 2 or 3 get the server-unavailable
     * message. Other result types leave the LiveData without a value.
     */
    suspend fun handleMapError(ld: LiveDataScope<Any>, result: DirectionResult, ctx: Context) {
        when (result) {
            is MapError -> {
                when (result.code) {
                    1 -> {
                        // The map service is cleared and reset before the message goes out.
                        setMapService(null)
                        resetMapService()
                        ld.emit(ctx.getString(R.string.error_server_unavailable))
                    }
                    2 -> {
                        // The error text decides between the no-result message and the location
                        // message, which gets the text appended in parentheses.
                        if (result.error.contains("2001")) {
                            ld.emit(ctx.getString(R.string.error_google_no_result))
                        } else {
                            ld.emit(
                                ctx.getString(R.string.error_google_location) + "(${result.error})")
                        }
                    }
                    3 -> {
                        ld.emit(ctx.getString(R.string.error_server_unavailable) + "(1)")
                    }
                    else -> {
                        ld.emit(ctx.getString(R.string.error_server_unavailable))
                    }
                }
            }
        }
    }


    @Throws(JSONException::class)
    fun sendVerificationCode(context: Context) {
        context.let { ctx ->
            repository.clearContext(ctx)
            getDriverProfile()?.let {
                repository
                    .postLogin(it.getUserLogin(repository.getAuthType() == 1,
                        ctx)
                        .also { req ->
                            req.put("verifyCode", "1")
                        },
                        {})
            }
        }
    }


    fun getVehicle(): Vehicle? {
        return repository.getVehicle()
    }


    /**
     * The local path reads synchronously and sets the value at once. It attaches each list only
     * when it is non-empty, so an empty store yields a bare QueueResponse. The server path clears
     * the stored bookings before saving the non-empty lists, so the store mirrors the last
     * response. Note that the local reads take (limit, range) while the query builder takes
     * (range, limit).
     */
    fun loadBookings(range: Int, limit: Int, fromServer: Boolean) {
        if (!fromServer) {
            val reservations = repository.getReservations(limit, range)
            val trips = repository.getTripsRange(limit, range)
            val queueResponse = QueueResponse()
            if (reservations.isNotEmpty()) {
                queueResponse.setBookReservation(reservations)
            }
            if (trips.isNotEmpty()) {
                queueResponse.setIntercityTrip(trips)
            }
            bookings.setValue(queueResponse)
        } else {
            val queries = JsonConverter.buildBookingQuery(range, limit, isVehicleTypeAllowed())
            launchRequest(viewModelScope, { repository.getMyTrips(queries) }, {
                repository.clearBookings()
                if (!it.bookReservation.isNullOrEmpty()) {
                    repository.saveBookList(it.bookReservation, null)
                }
                if (!it.intercityTrip.isNullOrEmpty()) {
                    repository.saveTripList(it.intercityTrip)
                }
                getBookingsLive().setValue(it)
            }, onError = {
                getBookingsLive().call()
            })
        }
    }


    // Builds the query from the visible map region; Google and Tencent maps are supported
    fun getPaxLocation(region: Any?, zoom: Float, withLoading: Boolean) {
        // Both corners stay null for any other region type, and the query is still built and sent.
        val farLeft: LatLng?
        val nearRight: LatLng?
        if (region is VisibleRegion) {
            farLeft = region.farLeft
            nearRight = region.nearRight
        } else if (region is com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion) {
            // Tencent coordinates are copied into Google LatLng so that one query builder serves
            // both maps.
            farLeft = LatLng(region.farLeft.latitude, region.farLeft.longitude)
            nearRight = LatLng(region.nearRight.latitude, region.nearRight.longitude)
        } else {
            nearRight = null
            farLeft = null
        }
        if (withLoading) {
            showLoading()
        }
        // The zoom is truncated, so 14.7 is sent as 14.
        val queries = JsonConverter.buildPaxLocationQuery(farLeft, nearRight, zoom.toInt())
        // Loading is hidden on both paths even when withLoading was false. postValue lets the
        // result be delivered from any thread.
        launchRequest(viewModelScope, { repository.getHeatMap(queries) }, {
            hideLoading()
            getPaxLocationLive().postValue(it)
        }, onError = {
            hideLoading()
            getPaxLocationLive().call()
        })
    }


    fun getBookingsByStatus(status: String?, tripStatus: Trip.TripStatus): List<Book> {
        // status must be non-null: the !! throws NullPointerException on null.
        return repository.getBooksByStatus(status!!, tripStatus)
    }


    fun getBookingsById(id: String): List<Book> {
        return repository.getTripsForId(id)
    }


    fun getActiveTrip() = repository.getCurrentTrip()


    fun getCarHailingSettings(): QueueInfo? {
        return repository.getQueueInfo()
    }


    @SuppressLint("UnspecifiedImmutableFlag")
    fun updateQueueRange(range: Int) {
        // The new range is the given range divided by the car-hailing range setting, in whole
        // numbers. For example, range 2500 with a setting of 1000 gives 2, and a missing or zero
        // setting gives 0.
        val qRange = getQueueRangeValue()
        val value = getCarHailingSettings()?.range ?: 0
        val vRange = if (value == 0) 0 else range / value

        // A stored range of 3 and a new range of 2 posts the notification; a stored range of 0
        // never does. The new range is saved in every case.
        if (qRange != 0 && vRange < qRange) {
            val notificationIntent = Intent(mContext, MainActivity::class.java)
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val notificationTitle = mContext?.getString(R.string.queue_update_range) ?: ""

            this.showNotification(notificationTitle, notificationIntent)
        }

        setRange(vRange)
    }


    @SuppressLint("UnspecifiedImmutableFlag")
    fun showNotification(notificationTitle: String?, notificationIntent: Intent?) {
        val intent = PendingIntent.getActivity(mContext, 0, notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT)
        val soundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val appName = mContext?.getString(R.string.app_name)
        val bigStyle = NotificationCompat.BigTextStyle().run {
            bigText(notificationTitle)
            setBigContentTitle(appName)
        }

        val notifyBuilder = NotificationCompat.Builder(mContext!!, "8959869").apply {
            setTicker(notificationTitle)
            setContentTitle(appName)
            setContentText(notificationTitle)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setSmallIcon(R.drawable.ic_notify)
            priority = NotificationCompat.PRIORITY_HIGH
            setAutoCancel(true)
            setSound(soundUri)
            setDefaults(NotificationCompat.DEFAULT_ALL)
            setStyle(bigStyle)
            setContentIntent(intent)
        }
        val notificationManager =
            mContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        // The id is the current time truncated to Int, so successive posts get different ids.
        notificationManager.notify("direct_tag", System.currentTimeMillis().toInt(), notifyBuilder.build())
    }


    /**
     * The body carries only bookId. Loading is shown before launching and is not hidden on the
     * success path here.
     */
    fun cancelBooking(bookId: String, pricingType: Int) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        showLoading()
        launchRequest(viewModelScope, {
            // A pricing type of 1 uses cancelRemote. Every other value uses cancelRemoteAlt. Only
            // a failure or a return code other than 1 hides the loading here.
            if (pricingType == 1) {
                // pricingType 1 calls cancelTrip; any other value calls driverCancel.
                repository.cancelTrip(queries)
            } else {
                repository.driverCancel(queries)
            }
        }, onSuccess = {
            // Action 4 (finished) drops the row in My trips and ends the loading there.
            if ((it as? BaseResponse)?.returnCode ?: 1 == 1) bus.post(BookActionEvent(4))
            else hideLoadingWithError()
        }, onError = {
            hideLoadingWithError()
        })
    }


    /**
     * Runs on a new IO scope that is not tied to viewModelScope, so the report outlives this view
     * model. Its result is ignored, and put can throw JSONException before launch.
     */
    @Throws(JSONException::class)
    fun sendReceivedBook(book: Book) {
        val bookReceived = JSONObject().apply {
            put("bookId", book.bookId)
            put("bookFrom", book.bookFrom)
            put("distanceValue", book.distance)
            put("estimateValue", book.estimate)
            put("totalWithoutPromo", book.totalWithoutPromo)
            put("etaFare", book.fare)
            put("notification", true)
        }
        launchRequest(CoroutineScope(Dispatchers.IO), { repository.received(bookReceived) }, {})
    }


    /**
     * The response is emitted for every code. Only code 1 stores the trip id and deletes the local
     * trip. A failed call emits nothing and goes to clearError.
     */
    private suspend fun FlowCollector<CancelResponse>.cancelTripIntercity(tripId: String) {
        val jsonObject = JSONObject()
        jsonObject.put("tripId", tripId)
        safeApiCall { repository.cancelTripIntercity(jsonObject) }?.let {
            if (it.code != null && it.code == 1) {
                repository.saveTripId(tripId)
                repository.deleteTrip(tripId)
            }
            emit(it)
        } ?: clearError()
    }

    /**
     * The raw "pos/total" text is emitted first. For "3/10", postQueueRange(3) follows. For
     * "0/10", the queue state and route are cleared and 1 is emitted after the text. A non-numeric
     * position throws NumberFormatException, which the catch absorbs.
     */
    private suspend fun FlowCollector<Any>.getPosition(location: Location) {

        val local = repository.getLocalStringValue()
        val jsonObject = ApiRequests.buildPositionQuery(local, location)
        safeApiCall { repository.getPosition(jsonObject) }?.let {
            emit(it.toString())

            try {
                val answer = it.toString().split("/")
                if (answer[0] == "0") {
                    repository.saveState(false)
                    repository.saveRoute(null)
                    emit(1)
                } else {
                    val queryRange = answer[0].toInt()
                    postQueueRange(queryRange)
                }
            } catch (e: Throwable) {
                // A malformed response is ignored; a cancellation still ends the flow.
                if (e is CancellationException) throw e
            }

        }

    }

    /**
     * true calls bookOn and false calls bookOff. Loading is hidden before the return code is
     * mapped to an emitted code.
     */
    private suspend fun FlowCollector<Int>.changeStatus(checked: Boolean) {
        showLoading()
        safeApiCall { repository.run {
                if (checked) {
                    bookOn()
                } else {
                    bookOff()
                } }
        }.also { returnCode ->
            hideLoading()
            // 1 becomes the new state (1 on, 2 off), 2 becomes 3, 3 becomes 5, any other code
            // becomes 4, and a failed call emits nothing. For example, switching off with return
            // code 1 emits 2.
            when (returnCode) {
                1 -> {
                    val state = if (checked) 1 else 2
                    // The stored state is cleared only when going off while the local valid flag
                    // is false.
                    repository.takeIf { repo -> state == 2
                        && !repo.isLocalValidFlag() }?.saveState(false)
                    repository.saveLimit(state)
                    emit(state)
                }
                2 -> emit(3)
                3 -> emit(5)
                null -> clearError()
                else -> emit(4)
            }
        }

    }

    private suspend fun FlowCollector<SettlementResponse?>.getReportSettlement(
        startDate: String,
        endDate: String,
        driverId: String,
        currencyISO: String,
        statistics: Boolean
    ) {
        showLoading()
        val option = repository.run {
            ApiRequests.buildStatisticsQuery(getLocalBookName(), startDate, endDate,
                    driverId, currencyISO, statistics)
        }
        safeApiCall { repository.getReportSettlement(option) }.also {
            hideLoading()
            // A failed call emits null. A response is emitted only with returnCode 200, so other
            // codes leave the observer without a value.
            if (it == null || it.returnCode == 200) {
                emit(it)
            }
        }
    }

    private suspend fun FlowCollector<BalanceResponse?>.checkBalance(location: LatLng) {

        // Only an explicit false stops the check; a null car-hailing status lets it run.
        if (getCarHailingStatus() == false) {
            return
        }
        if (!repository.isLocalPinned()) {
            return
        }

        // The geo array is ordered [longitude, latitude].
        val jsonObject = JSONObject().also { option ->
            JSONArray().also {
                it.put(location.longitude)
                it.put(location.latitude)
                option.put("geo", it)
            }
        }
        // A failed call emits null.
        emit(safeApiCall { repository.checkDriverBalance(jsonObject) })
    }


    /**
     * Fetches the unread inbox count of the current user, stores it and emits it.
     */
    private suspend fun FlowCollector<UnreadCountResponse?>.getInboxUnread() {
        // Emits and stores nothing when the user is not verified or the fetch returns null. A
        // missing fleetId or userId is sent as "".
        if (!repository.isLocalVerified()) return
        val user = repository.getLocalMap()
        val body = HashMap<String, Any>().apply {
            put("fleetId", user["fleetId"] ?: "")
            put("criteria", HashMap<String, Any>().apply {
                put("userId", user["userId"] ?: "")
            })
        }
        executeFetch { repository.getInboxUnread(body) }?.let {
            repository.saveCount(it.unread)
            emit(it)
        }
    }

    /**
     * Searches the marketplace for the current vehicle type, location, zones and time.
     * Enabled services and additional options are only sent when [isSharingLocation] is true.
     */
    private suspend fun FlowCollector<TripsResponse?>.getListMarketplace(
        time: Pair<String, *>,
        mCurrentSetting: CurrentMarketFilter,
        location: Location,
        zones: List<*>
    ) {
        // Returns without emitting, and without hiding loading, when the start time is empty.
        if (time.first.isEmpty()) {
            return
        }
        val veh = repository.getLocalVehicleInfo()?.vehicleType ?: ""
        // When location sharing is off, services and additional options go as null, not as empty
        // lists.
        val regs = if (isSharingLocation())
            mCurrentSetting.arrayServices.filter { it.enable == true }
                .map { it.text }
        else null
        val exts = if (isSharingLocation())
            mCurrentSetting.arrayAddl.filter { it.enable == true }
                .map { it.text }
        else null
        val body = ApiRequests.buildVehicleSearch(veh, location, zones, time, regs, exts)
        val res = executeFetch { repository.getBookingMarketPlace(body) }
        hideLoading()
        // A failed fetch still emits null after clearError.
        res ?: clearError()
        emit(res)
    }

    /**
     * Fetches the queue list for the given location.
     */
    private suspend fun FlowCollector<ArrayList<QueueItem>?>.getListQueue(location: Location) {
        showLoading()
        val name = repository.getLocalBookName()
        val body = ApiRequests.buildFleetLocation(name, location.latitude, location.longitude)
        val res = executeFetch { repository.getListQueue(body) }
        hideLoading()
        // Unlike getListRoute, a null result emits nothing.
        res?.let {
            emit(it)
        } ?: clearError()
    }

    /**
     * Fetches one page of routes of the given type; the result is emitted even when it is null.
     */
    private suspend fun FlowCollector<List<RouteModel>?>.getListRoute(page: Int, type: String) {
        val res = executeFetch { repository.getListRoute(page, type) }
        res ?: clearError()
        emit(res)
    }

    private suspend fun FlowCollector<FaceMaskAuth?>.getMaskFaceSetting(location: Location) {
        val body = HashMap<String, Any>()
        // Coordinates are sent as [longitude, latitude]
        body["geo"] = arrayListOf(location.longitude, location.latitude)
        executeFetch { repository.getFaceMaskAuthSetting(body) }?.let {
            // The setting is stored before it is emitted; a null result does neither.
            repository.saveFaceMaskAuth(it)
            emit(it)
        }
    }


    /**
     * A failed call shows the error and emits nothing.
     */
    fun getSettingMarketplace(location: Location): Flow<ZonesResponse?> = flow {
        showLoading()
        val selectedLocal = repository.getLocalVehicleInfo()
        val vehicleType = selectedLocal?.vehicleType ?: ""
        val queries = ApiRequests.buildNearbyVehicleQuery(vehicleType, location)
        val response = safeCall { repository.getSettingMarketPlace(queries) }
        // forEach on a non-null list yields Unit, so run only executes when zones or its value is
        // null. An empty list is still emitted.
        if (response == null) showError()
        else {
            // Every returned zone is flagged as current; nothing is emitted when there are no zones
            response.zones?.value?.forEach { it.currentZone = true } ?: run {
                hideLoading()
                return@flow
            }
            emit(response)
            hideLoading()
        }
    }

    fun getWalletBalance(): Flow<ChecklistModel?> = flow {
        val zoneId = repository.getLocalTitleText()
        val userName = repository.getLocalBookListNames()
        // The first book list entry's ISO is only used when no zone id is stored.
        val currencyISO = userName?.get(0)?.iso
        showLoading()
        val queries = HashMap<String, String>()
        // Neither a zone id nor an ISO shows the error and ends the flow without emitting.
        if (!zoneId.isNullOrEmpty()) queries["zoneId"] = zoneId
        else if (!currencyISO.isNullOrEmpty()) queries["currencyISO"] = currencyISO
        else {
            showError()
            return@flow
        }
        val checklistResponse = safeCall { repository.getWalletBalance(queries) }
        // A failed call emits null before loading is hidden.
        emit(checklistResponse)
        hideLoading()
    }

    fun joinQueue(
        queueId: String,
        location: Location
    ): Flow<ForceQueueModel?> = flow {
        // A failed call shows the error and emits nothing; any other response is emitted whatever
        // its code.
        showLoading()
        val queries = ApiRequests.buildQueueLocation(queueId, location.latitude, location.longitude)
        val response = safeCall { repository.joinQueue(queries) }
        if (response == null) showError()
        else {
            hideLoading()
            if (response.returnCode == 1) {
                // Only return code 1 stores the queue id, position and route info.
                repository.saveCredentials(true, response.queueId, response.position)
                repository.saveRoute(response.queueInfo)
            }
            emit(response)
        }
    }

    fun leaveQueue(): Flow<Int?> = flow {
        val queueCode = repository.getLocalStringValue()
        val queries = ApiRequests.buildQueueGeoBody(queueCode, null)
        showLoading()
        val response = safeCall { repository.leaveQueue(queries) }
        // Loading is hidden before the result is checked. A null result or a code other than 1
        // shows the error and emits nothing.
        hideLoading()
        if (response == null || response.returnCode != 1) showError()
        else {
            // On success the queue state is cleared and the version reset to 0.
            repository.saveState(false)
            repository.saveVersion(0)
            emit(response.returnCode)
        }
    }

    fun getEarning(): Flow<EarningResponse?> = flow {
        var currency: Currency? = getCurrentCurrency()
        // Falls back to the first currency of getZones when no current currency is stored.
        if (currency == null) currency = getZones()?.get(0)
        val currencyISO = currency?.iso
        // Without an ISO, the flow ends with no request and no emission.
        if (currencyISO.isNullOrEmpty()) return@flow

        // Calendar.getInstance(Locale) keeps the default time zone, and SimpleDateFormat formats
        // in that zone too, so the sent time is device-local. Locale.US keeps the digits ASCII.
        val calendar = Calendar.getInstance(Locale("vi", "VN"))
        val pattern = "yyyy-MM-dd HH:mm:ss"
        val simple = SimpleDateFormat(pattern, Locale.US)
        val time = simple.format(calendar.time)

        val user = repository.getLocalMap()
        val fleetId = user["fleetId"] ?: ""
        val driverId = user["userId"] ?: ""
        val queries = ApiRequests.buildDriverTimeQuery(fleetId, time, driverId, currencyISO)

        val response = safeCall { repository.getEarning(queries) }
        // A response without a currencyISO gets the requested one, and a null response is emitted
        // as null.
        if (response?.currencyISO.isNullOrEmpty()) response?.currencyISO = currencyISO
        emit(response)
    }
}
