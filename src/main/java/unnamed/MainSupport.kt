package unnamed

import android.content.Context
import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import kotlinx.coroutines.CancellationException
import org.json.JSONArray
import org.json.JSONObject

/*
 * The main screen's other names for the classes its view model and screens use.
 */
typealias QueueResponse = TripReservations
typealias Book = Booking2
typealias BookingLocation = Address2
typealias IntercityTrip = Trip
typealias AddressResult = DetailResponse
typealias DirectionResult = ApiError
typealias BalanceResponse = DepositInfo
typealias SettlementResponse = ReportSettlementResponse
typealias CancelResponse = CancelTripIntercityResponse
typealias UnreadCountResponse = InboxUnreadResponse
typealias FaceMaskAuth = FleetInfo.FaceMaskAuth
typealias ChecklistModel = WalletBalanceResponse
typealias DriverProfile = Balance2
typealias DriverStats = EarningResponse
typealias HotelFilter = HeatMapData

/** Reply of `api/v3/intercity/notifications`: whether the driver's intercity trips or requests have news. */
class TripCheckState(
    var checkScheduled: Boolean? = null,
    var checkRequested: Boolean? = null
) : Serializable

/** The driver's rating as the main screen shows it: [stars] over [times] ratings. */
class DriverRating(val stars: Int, val times: Int)

class DriverRatingInfo(val rating: DriverRating?)

/** The answer of `checkDriverBalance` as the deposit warning shows it: [code] true when the balance covers a job. */
class DepositInfo(
    var code: Boolean? = null,
    var zoneCurrencyISO: String? = null,
    var driverDeposit: DriverDeposit? = null
) : Serializable {
    class DriverDeposit(var valueByCurrencies: List<Amount>? = null) : Serializable

    class Amount(var currencyISO: String? = null, var value: Double = 0.0) : Serializable
}

/** Demand points of `api/v3/heatmap_advance` for the heat layer; each geo is [longitude, latitude]. */
class HeatMapData(
    var coordinates: List<Point>? = null,
    var radius: Int? = null
) : Serializable {
    class Point(var geo: DoubleArray? = null, var weight: Double = 1.0) : Serializable
}

/** The driver's licence (EVP) as the login stored it. */
class DriverLicense(val number: String?, val expiryDate: String?) {
    val isActive: Boolean? get() = !number.isNullOrEmpty()
    val isExpired: Boolean? get() = !expiryDate.isNullOrEmpty()

    companion object {
        fun of(profile: ProfileInfo?): DriverLicense? =
            profile?.let { DriverLicense(it.evpNumber, it.evpExpiryDate) }
    }
}


/**
 * The main view model's names for the repository's and the store's members, its request builders and the
 * view-model helpers it calls (member extensions, so they stay the main screen's own).
 */
interface MainViewModelJoins {

    // ---- view-model helpers ----

    /** True until the view model has been set up once for its screen (the base's `active` flag). */
    fun AppViewModel.isFirstTime(): Boolean = active

    fun AppViewModel.setFirstTime(first: Boolean) {
        active = first
    }

    /** Notifies observers without data. */
    fun <T> LiveData2<T>.call() {
        value = null
    }

    /** Runs a server call; a failure is posted to the screen's error live data and gives null. */
    suspend fun <T> AppViewModel.safeApiCall(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        postError(e)
        null
    }

    suspend fun <T> AppViewModel.executeFetch(block: suspend () -> T): T? = safeApiCall(block)

    suspend fun <T> AppViewModel.safeCall(block: suspend () -> T): T? = safeApiCall(block)

    suspend fun <T> AppViewModel.awaitRequest(block: suspend () -> T): T? = safeApiCall(block)

    /** The call failed (its error is already posted): the loading indicator goes. */
    fun AppViewModel.showError() = hideLoading()

    fun AppViewModel.hideLoadingWithError() = hideLoading()

    /** A queue position from the server: the block shown and the range notification. */
    fun MainViewModel.postQueueRange(range: Int) = updateQueueRange(range)

    fun AppViewModel.getMapService(context: Context): MapProvider2 = getApiConfig(context)

    fun AppViewModel.setMapService(config: MapProvider2?) = setApiConfig(config)

    /** A fresh map-provider token for the next map service. */
    fun AppViewModel.resetMapService() = getMapToken()

    // ---- repository ----

    val LocalRemoteRepository.db get() = localDataSource.database

    private val LocalRemoteRepository.prefs get() = localDataSource.prefs

    private fun LocalRemoteRepository.key(name: String) = name + localDataSource.getDriverIdentifier()

    suspend fun LocalRemoteRepository.checkIntercityList(): IntercityNotifications =
        remoteDataSource.checkIntercityInList()

    suspend fun LocalRemoteRepository.checkIntercity(): TripCheckState =
        Gson().fromJson(remoteDataSource.checkIntercity().payload(), TripCheckState::class.java)

    /** Points of `{lat, lng, weight}` or `{geo}`, as a list or under `coordinates`. */
    suspend fun LocalRemoteRepository.getHeatMap(query: HashMap<String, Any>): HeatMapData {
        val reply = remoteDataSource.getHeatMapsLocation(query).payload()
        if (reply.isJsonObject) return Gson().fromJson(reply, HeatMapData::class.java)
        return HeatMapData(reply.asJsonArray.map {
            val o = it.asJsonObject
            HeatMapData.Point(
                if (o.has("geo")) Gson().fromJson(o.get("geo"), DoubleArray::class.java)
                else doubleArrayOf(o.get("lng").asDouble, o.get("lat").asDouble),
                if (o.has("weight")) o.get("weight").asDouble else 1.0)
        })
    }

    suspend fun LocalRemoteRepository.getMyTrips(query: JSONObject): TripReservations =
        remoteDataSource.getMyTrips(query)

    suspend fun LocalRemoteRepository.cancelTripIntercity(query: JSONObject): CancelTripIntercityResponse =
        remoteDataSource.cancelTripIntercity(query)

    suspend fun LocalRemoteRepository.checkDriverBalance(query: JSONObject): DepositInfo =
        remoteDataSource.checkDriverBalance(query)

    suspend fun LocalRemoteRepository.getFaceMaskAuthSetting(query: HashMap<String, Any>): FleetInfo.FaceMaskAuth =
        Gson().fromJson(remoteDataSource.getFaceMaskAuthSetting(query).payload(), FleetInfo.FaceMaskAuth::class.java)

    /** One page of intercity routes of a type ("" all, "requested" those with passenger requests). */
    suspend fun LocalRemoteRepository.getListRoute(page: Int, type: String): List<RouteModel>? =
        remoteDataSource.getListRoute(page, type).payload().let {
            Gson().fromJson(if (it.isJsonObject && it.asJsonObject.has("list")) it.asJsonObject.get("list") else it,
                object : TypeToken<ArrayList<RouteModel>>() {}.type)
        }

    /** Seconds between heat-map refreshes, as the fleet sets them. */
    fun LocalRemoteRepository.getQueueSize(): Int = FleetInfoStore.INSTANCE.getHeatMapInterval(db)

    /** The queue block (position / queue range) last seen, 0 when none. */
    fun LocalRemoteRepository.saveRange(value: Int) = prefs.edit().putInt(key(KEY_QUEUE_RANGE), value).apply()

    fun LocalRemoteRepository.getRange(): Int = prefs.getInt(key(KEY_QUEUE_RANGE), 0)

    fun LocalRemoteRepository.getQueueRange(): Int = getRange()

    /** After the complete-profile page: the session is signed in again with the new profile. */
    fun LocalRemoteRepository.clearSession() = refreshToken()

    /*
     * The driver's queue and duty state live in the stored operation state (ProfileInfo: joinedQueue, queueId,
     * position, status), where the login reply and the queue pushes (TripsSupport) keep them too.
     */

    /** The driver stands in a queue (joined and not left since). */
    fun LocalRemoteRepository.isQueueEnabled(): Boolean = localDataSource.getVehicleOperation()?.joinedQueue == "true"

    fun LocalRemoteRepository.isQueueActive(): Boolean = isQueueEnabled()

    fun LocalRemoteRepository.saveState(inQueue: Boolean) = setInQueue(inQueue)

    /** Stores the queue the driver joined and the position it gave. */
    fun LocalRemoteRepository.saveCredentials(inQueue: Boolean, queueId: String?, position: Int) =
        updateQueue(inQueue, queueId, position)

    /** The id of the queue the driver stands in. */
    fun LocalRemoteRepository.getLocalStringValue(): String? = localDataSource.getVehicleOperation()?.queueId

    fun LocalRemoteRepository.saveRoute(queue: QueueInfo?) = localDataSource.setVehicleInfo(queue)

    /** The driver's position in the queue (0 after leaving it). */
    fun LocalRemoteRepository.saveVersion(position: Int) {
        val operation = localDataSource.getVehicleOperation() ?: ProfileInfo()
        operation.position = position.toString()
        localDataSource.saveVehicleOperation(operation, false)
    }

    /** The driver's duty status: 1 available, 2 not available. */
    fun LocalRemoteRepository.saveLimit(status: Int) = setDriverStatus(status)

    fun LocalRemoteRepository.getDutyStatus(): Int = localDataSource.getVehicleOperation()?.status ?: 2

    /** Leaving duty keeps the queue only where the fleet lets drivers stand in a queue off duty. */
    fun LocalRemoteRepository.isLocalValidFlag(): Boolean = FleetInfoStore.INSTANCE.isStandInQueue(db)

    fun LocalRemoteRepository.getRemainingTrips(): Int = localDataSource.getTripCount()

    fun LocalRemoteRepository.getTotalTrips(): Int = localDataSource.getUnreadTripCount()

    fun LocalRemoteRepository.isBookingAllowed(): Boolean = FleetInfoStore.INSTANCE.isSosDriverEnabled(db)

    fun LocalRemoteRepository.isSurgeActive(): Boolean = FleetInfoStore.INSTANCE.isHeatMapDrv(db)

    fun LocalRemoteRepository.isOnTrip(): Boolean = getCurrentTrip() != null

    fun LocalRemoteRepository.isPaused(): Boolean = getDutyStatus() != 1

    fun LocalRemoteRepository.isLocalReady(): Boolean = isLoggedIn() && hasVehicleAssigned()

    fun LocalRemoteRepository.getDriverProfile(): Balance2? = getDriverInfo()

    fun LocalRemoteRepository.isLocalTrip(): Boolean = getCurrentTrip() != null

    fun LocalRemoteRepository.hasTrip(): Boolean = hasBooks() || getCurrentTrip() != null

    fun LocalRemoteRepository.setCarHailing(on: Boolean) = saveLimit(if (on) 1 else 2)

    /** Remembers where the street-hail trip began. */
    fun LocalRemoteRepository.saveTripId(location: Location, bookId: String?) {
        if (bookId != null) localDataSource.saveBookLocation(location, bookId)
    }

    /** A cancelled intercity trip's bookings go with it. */
    fun LocalRemoteRepository.saveTripId(tripId: String) = deleteBooksForTrip(tripId)

    /** The driver's account is active for jobs. */
    fun LocalRemoteRepository.isCarHailingEnabled(): Boolean? =
        if (isLoggedIn()) FleetInfoStore.INSTANCE.isTransportActive(db) else null

    fun LocalRemoteRepository.getUserId(): String? = getDriverId()

    fun LocalRemoteRepository.getCashWalletSetting(): CashWalletSetting? = localDataSource.getOperatorSettings()

    fun LocalRemoteRepository.getDriverSetting(): DriverSettings? = localDataSource.getDriverStatus()

    fun LocalRemoteRepository.getLicense(): DriverLicense? = DriverLicense.of(localDataSource.getVehicleOperation())

    fun LocalRemoteRepository.isTripActive(): Boolean = getCurrentTrip() != null

    fun LocalRemoteRepository.isCashOnly(): Boolean = FleetInfoStore.INSTANCE.isDocumentMenu(db)

    fun LocalRemoteRepository.isLocalOnline(): Boolean = FleetInfoStore.INSTANCE.isFormat24Hour(db)

    fun LocalRemoteRepository.isAuthorized(): Boolean =
        FleetInfoStore.INSTANCE.isShowTotalFareWithoutPromotionOnDriverApp(db)

    /** Now lies within the fleet's working time ("HH:mm" from, to; overnight ranges wrap); true without one. */
    fun LocalRemoteRepository.isWorkingHours(): Boolean {
        val range = getFleetSettings() ?: return true
        val now = java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(java.util.Date())
        val from = range.first ?: return true
        val to = range.second ?: return true
        return if (from <= to) now in from..to else now >= from || now <= to
    }

    fun LocalRemoteRepository.isPrepaidEnabled(): Boolean = FleetInfoStore.INSTANCE.isCashPaymentActive(db)

    /** The account waits for the fleet's review. */
    fun LocalRemoteRepository.isAutoAccept(): Boolean? = if (isLoggedIn()) !DriverDao.isDriverVerified(db) else null

    fun LocalRemoteRepository.isIntercityEnabled(): Boolean = FleetInfoStore.INSTANCE.isIntercityActive(db)

    fun LocalRemoteRepository.isSharingTrips(): Boolean = FleetInfoStore.INSTANCE.isStandInQueue(db)

    fun LocalRemoteRepository.isSharingLocation(): Boolean = FleetInfoStore.INSTANCE.isDeliveryFleet(db)

    fun LocalRemoteRepository.getPaxLocationFlag(): Boolean = FleetInfoStore.INSTANCE.isHeatMapDrv(db)

    fun LocalRemoteRepository.isRestricted(default: Boolean): Boolean =
        if (isLoggedIn()) !isFleetActive() else default

    /** The fleet takes drivers off duty when the app stops running (its force-open setting). */
    fun LocalRemoteRepository.isAutoOffline(): Boolean = FleetInfoStore.INSTANCE.getForceOpenValue(db) > 0

    /** The fleet may switch its drivers' map to Tencent's (inside China). */
    fun LocalRemoteRepository.isSwitchMap(): Boolean = FleetInfoStore.INSTANCE.isSwitchMap(db)

    fun LocalRemoteRepository.isPaymentEnabled(): Boolean = FleetInfoStore.INSTANCE.isMultiGateway(db)

    fun LocalRemoteRepository.isRatingEnabled(): Boolean = FleetInfoStore.INSTANCE.isRatingEnabled(db)

    fun LocalRemoteRepository.isProfileCompleted(): Boolean = DriverDao.isDriverVerified(db)

    fun LocalRemoteRepository.isDocumentExpired(): Boolean = !isVehicleVerified()

    /** "map" when the fleet opens the main screen on the map tab. */
    fun LocalRemoteRepository.getVehicleType(): String? = FleetInfoStore.INSTANCE.getDefaultScreen(db)

    fun LocalRemoteRepository.getFleetName(): String? = FleetInfoStore.INSTANCE.getName(db)

    fun LocalRemoteRepository.getPhoneNumber(): String? = FleetInfoStore.INSTANCE.getPhone(db)

    /** The vehicle type may take intercity trips. */
    fun LocalRemoteRepository.isVehicleTypeAllowed(vehicleType: String?): Boolean = hasVehicleSetting(vehicleType)

    /** The vehicle type may take marketplace bookings. */
    fun LocalRemoteRepository.isZoneSelected(vehicleType: String?): Boolean = hasVehicleModel(vehicleType)

    /** The vehicle type may take street hails. */
    fun LocalRemoteRepository.isAllowedZone(vehicleType: String?): Boolean = hasVehicleName(vehicleType)

    fun LocalRemoteRepository.isCarHailingAvailable(): Boolean =
        getVehicle()?.vehicleType?.let { hasVehicleName(it) } ?: false

    fun LocalRemoteRepository.getDialogFlag(): Int = FleetInfoStore.INSTANCE.getDriverAppAlert(db)

    fun LocalRemoteRepository.getLocalCurrencies(): List<Currency>? = getCurrencyOptions()

    fun LocalRemoteRepository.getProfileInfo(): DriverRatingInfo? {
        val rating = getDriverRating()
        return DriverRatingInfo(DriverRating(rating, 10)) // 0 stars: no ratings yet
    }

    /** The complete-profile page's server. */
    fun LocalRemoteRepository.getLocalUrl(): String? = DeviceDao.getSignUpNewUrl(db)

    /** Before signing in again: the last session's access token goes; the login reply brings a new one. */
    fun LocalRemoteRepository.clearContext(context: Context) = clearLoginState()

    fun LocalRemoteRepository.postLogin(query: JSONObject, done: () -> Unit) =
        login(query, object : ResponseData.Callback {}).also { done() }

    fun LocalRemoteRepository.getAuthType(): Int = localDataSource.getLoginType()

    fun LocalRemoteRepository.getReservations(limit: Int, start: Int): List<Booking2> =
        getBooksInRange(start, start + limit) ?: emptyList()

    fun LocalRemoteRepository.getTripsRange(limit: Int, start: Int): List<Trip> =
        getTripsInRange(start, start + limit) ?: emptyList()

    fun LocalRemoteRepository.clearBookings() {
        localDataSource.clearBooks()
        localDataSource.clearTrips()
    }

    fun LocalRemoteRepository.saveBookList(books: List<Booking2>, tripId: String?) = saveBooks(books, tripId)

    fun LocalRemoteRepository.getTripsForId(tripId: String): List<Booking2> = getTripBooks(tripId) ?: emptyList()

    /** The driver's name for the report and queue requests. */
    fun LocalRemoteRepository.getLocalBookName(): String? = getDriverName()

    /** Only drivers whose fleet keeps a credit wallet are checked for their deposit. */
    fun LocalRemoteRepository.isLocalPinned(): Boolean = localDataSource.getOperatorSettings()?.enable == true

    fun LocalRemoteRepository.isLocalVerified(): Boolean = isLoggedIn()

    fun LocalRemoteRepository.getLocalMap(): Map<String, String> = localDataSource.getDriverFields() ?: emptyMap()

    fun LocalRemoteRepository.saveCount(unread: Int) = saveInboxUnread(unread)

    fun LocalRemoteRepository.getLocalVehicleInfo(): Vehicle? = getVehicle()

    /** The zone the driver works in, for the wallet summary. */
    fun LocalRemoteRepository.getLocalTitleText(): String? = getQueueInfo()?.zoneId

    fun LocalRemoteRepository.getLocalBookListNames(): List<Currency>? = getCurrencyList()

    fun LocalRemoteRepository.isOnDuty(): Boolean = getDutyStatus() == 1

    /** A street-hail booking is kept as the current booking. */
    fun LocalRemoteRepository.saveTrip(book: Booking2) = saveBook(book)

    suspend fun LocalRemoteRepository.getWalletBalance(query: HashMap<String, String>): WalletBalanceResponse =
        getWalletBalance(HashMap<String, Any>(query))

    fun Address2.setGeoGps(geo: DoubleArray?) {
        geoGps = geo
    }

    fun Booking2.setPickup(place: Address2?) {
        pickup = place
    }

    fun Booking2.setFleetId(id: String?) {
        fleetId = id
    }

    fun Booking2.setStatus(code: Int) {
        status = code
    }

    fun Booking2.setStartTrip(start: Boolean) {
        isStartTrip = start
    }

    // ---- request builders ----

    fun ApiRequests.buildPositionQuery(queueId: String?, location: Location): JSONObject = JSONObject().apply {
        put("queueId", queueId ?: "")
        put("geo", JSONArray().put(location.longitude).put(location.latitude))
    }

    fun ApiRequests.buildStatisticsQuery(driverName: String?, startDate: String, endDate: String, driverId: String,
                                         currencyISO: String, statistics: Boolean): HashMap<String, Any> =
        HashMap<String, Any>().apply {
            put("driverName", driverName ?: "")
            put("fromDate", startDate)
            put("toDate", endDate)
            put("driverId", driverId)
            put("currencyISO", currencyISO)
            put("statistics", statistics)
        }

    fun ApiRequests.buildVehicleSearch(vehicleType: String, location: Location, zones: List<*>, time: Pair<String, *>,
                                       services: List<String?>?, additional: List<String?>?): HashMap<String, Any> =
        HashMap<String, Any>().apply {
            put("vehicleType", vehicleType)
            put("geo", arrayListOf(location.longitude, location.latitude))
            put("zoneIds", zones)
            put("fromDate", time.first)
            time.second?.let { put("toDate", it) }
            services?.let { put("services", it) }
            additional?.let { put("additionalServices", it) }
        }

    fun ApiRequests.buildFleetLocation(driverName: String?, latitude: Double, longitude: Double): JSONObject =
        JSONObject().apply {
            put("driverName", driverName ?: "")
            put("geo", JSONArray().put(longitude).put(latitude))
        }

    fun ApiRequests.buildNearbyVehicleQuery(vehicleType: String, location: Location): HashMap<String, Any> =
        HashMap<String, Any>().apply {
            put("vehicleType", vehicleType)
            put("geo", arrayListOf(location.longitude, location.latitude))
        }

    fun ApiRequests.buildQueueLocation(queueId: String, latitude: Double, longitude: Double): JSONObject =
        JSONObject().apply {
            put("queueId", queueId)
            put("geo", JSONArray().put(longitude).put(latitude))
        }

    fun ApiRequests.buildQueueGeoBody(queueId: String?, location: LatLng?): JSONObject = JSONObject().apply {
        put("queueId", queueId ?: "")
        location?.let { put("geo", JSONArray().put(it.longitude).put(it.latitude)) }
    }

    fun ApiRequests.buildDriverTimeQuery(fleetId: String, time: String, driverId: String,
                                         currencyISO: String): HashMap<String, Any> =
        HashMap<String, Any>().apply {
            put("fleetId", fleetId)
            put("time", time)
            put("driverId", driverId)
            put("currencyISO", currencyISO)
        }

    companion object {
        private const val KEY_QUEUE_RANGE = "queueRange"
    }
}
