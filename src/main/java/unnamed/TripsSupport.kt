package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.json.JSONArray
import org.json.JSONObject
import com.woma.driver.R

/*
 * Bookings, trips and the push handlers: the names their callers use for what the repository and its store
 * already do, one forwarder each, and the few device-side writes the push handlers make.
 */

// ---- the push handlers' repository (PushMessageHandler, BookingNotifier) ----

private val BookRepository.store: DriverPersistentStore get() = getPersistentStore()

fun BookRepository.findBook(bookId: String?): Booking2? = if (bookId.isNullOrEmpty()) null else getBook(bookId)

fun BookRepository.insertMessage(message: Message, bookId: String) = saveMessageForBook(message, bookId)

fun BookRepository.findTrip(tripId: String): Trip? = getTrip(tripId)

/** Moves the stored trip to [status]; false when the trip is not stored. */
fun BookRepository.setTripStatus(tripId: String, status: Int): Boolean {
    val trip = getTrip(tripId) ?: return false
    trip.status = status
    updateTrip(trip)
    return true
}

fun BookRepository.tripsByStatus(tripId: String, status: Trip.TripStatus): List<Booking2> =
    getBooksByStatus(tripId, status) ?: emptyList()

fun BookRepository.deleteBook(bookId: String?) {
    if (!bookId.isNullOrEmpty()) removeBook(bookId)
}

/** The driver's time zone (the operation state the server pushes). */
fun BookRepository.timeZone(): String? = store.getVehicleOperation()?.timeZone

fun BookRepository.updateStatusAndCanceled(bookId: String?, status: Int, canceled: Int) {
    val book = findBook(bookId) ?: return
    book.status = status
    book.canceled = canceled
    saveBook(book)
}

/** The ticket of a completed booking is its receipt. */
fun BookRepository.saveTicket(ticket: Booking) = saveReceipt(ticket)

fun BookRepository.setBookStatus(bookId: String, status: Int) = store.setBookStatus(bookId, status)

/** Stores the driver's status code (on/off shift) of the operation state. */
fun BookRepository.setDriverStatus(status: Int) {
    val operation = store.getVehicleOperation() ?: ProfileInfo()
    operation.status = status
    store.saveVehicleOperation(operation, false)
}

fun BookRepository.updateBook(book: Booking2) = saveBook(book)

/** The stored trips not yet completed or canceled. */
fun BookRepository.activeTrips(): List<Trip> =
    store.getTripsInRange(0, Int.MAX_VALUE).orEmpty().filter {
        it.tripStatus != Trip.TripStatus.COMPLETED && it.tripStatus != Trip.TripStatus.CANCELED
    }

fun BookRepository.addTrip(trip: Trip) = saveTrip(trip)

/** A new inbox message counts as unread (UserSetting.inbox); false clears the count. */
fun BookRepository.setInboxNotified(notified: Boolean) {
    val values = ContentValues()
    values.put("inbox", if (notified) inboxCount() + 1 else 0)
    val db = store.database
    if (db.update("UserSetting", values, null, null) == 0) db.insert("UserSetting", null, values)
}

fun BookRepository.inboxCount(): Int =
    store.database.rawQuery("SELECT inbox FROM UserSetting LIMIT 1", null).use { c ->
        if (c.moveToFirst() && !c.isNull(0)) c.getInt(0) else 0
    }

private const val KEY_PROFILE_COMPLETED = "profileCompleted"

/** The server told the driver that the profile is complete. */
fun BookRepository.completeProfile() {
    store.prefs.edit().putBoolean(KEY_PROFILE_COMPLETED + store.getDriverIdentifier(), true).apply()
}

fun LocalRemoteRepository.isProfileCompleted(): Boolean =
    localDataSource.prefs.getBoolean(KEY_PROFILE_COMPLETED + localDataSource.getDriverIdentifier(), false)

/** The fleet activated the driver's account: the stored driver is verified. */
fun BookRepository.activateAccount() {
    val values = ContentValues()
    values.put("isVerified", 1)
    store.database.update("User", values, null, null)
}

fun BookRepository.fleetName(): String? = FleetInfoStore.INSTANCE.getName(store.database)

/** Minutes before a reservation's pick-up at which its reminder goes off (the fleet's driver-app alert). */
fun BookRepository.reminderMinutes(): Int = FleetInfoStore.INSTANCE.getDriverAppAlert(store.database)

fun BookRepository.updateNote(bookId: String, note: String) = saveBookNote(bookId, note)

/** Stores the offered booking; false when it could not be stored. */
fun BookRepository.addBook(book: Booking2): Boolean = store.addBooking(book)

/** The fare of an offer is shown unless the vehicle type hides its price (hp). */
fun BookRepository.canShowFare(vehicleType: String?): Boolean =
    VehicleDao.getVehicleTypes(store.database).firstOrNull { it.ty == vehicleType }?.hp != true

fun BookRepository.isTotalWithoutPromo(): Boolean =
    FleetInfoStore.INSTANCE.isShowTotalFareWithoutPromotionOnDriverApp(store.database)

/** The driver left (or was taken out of) the queue, or joined one. */
fun BookRepository.setInQueue(inQueue: Boolean) {
    val operation = store.getVehicleOperation() ?: ProfileInfo()
    operation.joinedQueue = inQueue.toString()
    if (!inQueue) {
        operation.queueId = null
        operation.position = null
    }
    store.saveVehicleOperation(operation, false)
    if (!inQueue) store.setVehicleInfo(null)
}

fun BookRepository.saveQueueInfo(info: QueueInfo?) = store.setVehicleInfo(info)

fun BookRepository.updateQueue(inQueue: Boolean, queueId: String?, position: Int) {
    val operation = store.getVehicleOperation() ?: ProfileInfo()
    operation.joinedQueue = inQueue.toString()
    operation.queueId = queueId
    operation.position = position.toString()
    store.saveVehicleOperation(operation, false)
}

/** 0 image, 1 voice, -1 text (UtilsKt checkPhotoUrl). */
fun checkMediaType(body: String?): Int = body?.checkPhotoUrl() ?: -1

/** The notifier's name for the money formatter. */
typealias CurrencyUtil = CurrencyUtils

// ---- view helpers under the names the booking screens call ----

fun Context.drawableOf(drawableRes: Int): Drawable? = getDrawables(drawableRes)

fun Context.getDrawableCompat(drawableRes: Int): Drawable? = getDrawables(drawableRes)

fun Context.getBackgroundDrawable(drawableRes: Int): Drawable? = getDrawables(drawableRes)

fun Context.loadDrawable(drawableRes: Int): Drawable? = getDrawables(drawableRes)

@JvmName("loadDrawableOf")
fun loadDrawable(context: Context, drawableRes: Int): Drawable? = context.getDrawables(drawableRes)

fun View.hideView() = gone()

fun View.showView() = visibility()

@JvmName("hideViewIfAny")
fun hideView(view: View?) {
    view?.gone()
}

@JvmName("showViewIfAny")
fun showView(view: View?) {
    view?.visibility()
}

fun onClick(view: View, listener: (View) -> Unit) = view.addOnClick(listener)

fun View.setClickListener(listener: (View) -> Unit) = addOnClick(listener)

/** Shows [message] in the information dialog; [cancelable]: back or a tap outside closes it. */
fun FragmentActivity.showInformDialog(message: String, cancelable: Boolean) {
    val templateView = layoutInflater.inflate(R.layout.dialog_inform, null)
    templateView.findViewById<TextView>(R.id.tv_content_mess).text = message
    val builder = getBuilder(this)
    builder.setView(templateView)
    builder.setCancelable(cancelable)
    val dialog = showDialog(builder)
    templateView.findViewById<Button>(R.id.btnOK).addOnClick { dialog.dismiss() }
}

fun FragmentActivity.showErrorMessage(message: String, cancelable: Boolean) = showInformDialog(message, cancelable)

fun FragmentActivity.showErrorRes(message: Int, cancelable: Boolean) = showInformDialog(getString(message), cancelable)

fun showErrorMessage(activity: FragmentActivity, message: Int, cancelable: Boolean) =
    activity.showErrorRes(message, cancelable)

/** Sets [iconRes] as the text's start icon and calls [listener] when the text is tapped. */
fun TextView.setIconClick(iconRes: Int, listener: (View) -> Unit) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
    addOnClick(listener)
}

// ---- locations ----

val Address2.latLng: LatLng get() = getLatLng()

val Address2.latLngString: String get() = getLatLngString()

// ---- settings the booking screens read ----

/** The fleet's address form (Address2.shortAddress/subAddress): FleetInfo.googleAddress. */
fun LocalRemoteRepository.getAddressFormat(): Int = FleetInfoStore.INSTANCE.getGoogleAddress(localDataSource.database)

/** The stored settings of a vehicle type (hidden payment method, hidden destinations ...). */
fun LocalRemoteRepository.vehicleTypeOf(type: String?): VehicleType? =
    if (type == null) null else VehicleDao.getVehicleTypes(localDataSource.database).firstOrNull { it.ty == type }

/** The fleet's no-show setting: on, and with a countdown before the driver may report it. */
val CountDownState.isActive: Boolean get() = enable

val CountDownState.applyCountDown: Boolean get() = countDown > 0

private fun LocalRemoteRepository.fleet(): net.sqlcipher.database.SQLiteDatabase = localDataSource.database

/** The booking screens' view of the fleet and vehicle-type settings. */
object TripSettings {
    fun is24Hour(repository: LocalRemoteRepository) = FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleet())
    fun showTotalWithoutPromo(repository: LocalRemoteRepository) =
        FleetInfoStore.INSTANCE.isShowTotalFareWithoutPromotionOnDriverApp(repository.fleet())
    fun founderFundUrl(repository: LocalRemoteRepository): String? = FleetInfoStore.INSTANCE.getFounderFundUrl(repository.fleet())
    fun helpCentreSip(repository: LocalRemoteRepository): String? = FleetInfoStore.INSTANCE.getVoipSipCC(repository.fleet())
    fun fleetPhone(repository: LocalRemoteRepository): String? = FleetInfoStore.INSTANCE.getPhone(repository.fleet())
    fun hideDestinationNow(repository: LocalRemoteRepository, vehicleType: String?) =
        repository.vehicleTypeOf(vehicleType)?.hideDesOD == true
    fun hideDestinationReservation(repository: LocalRemoteRepository, vehicleType: String?) =
        repository.vehicleTypeOf(vehicleType)?.hideDesRV == true
    fun isFareShown(repository: LocalRemoteRepository, vehicleType: String?) = repository.vehicleTypeOf(vehicleType)?.hp != true
    fun isPaymentHidden(repository: LocalRemoteRepository) =
        repository.vehicleTypeOf(repository.getVehicle()?.vehicleType)?.hpm == true
}

/** The travel mode the fleet sets for routes and navigation (driving when none is stored). */
fun LocalRemoteRepository.travelMode(): String = getLocationMode() ?: "driving"

fun LocalRemoteRepository.reminderMinutes(): Int = FleetInfoStore.INSTANCE.getDriverAppAlert(localDataSource.database)

// ---- the job steps' server calls (socket events and REST paths of RemoteDataSource) ----

suspend fun LocalRemoteRepository.startTripStatus(params: JSONObject): StatusResponse = remoteDataSource.startTrip(params)

suspend fun LocalRemoteRepository.dropExtraDestination(params: JSONObject): DropExtraResponse =
    remoteDataSource.dropExtraDestination(params)

suspend fun LocalRemoteRepository.drop(params: JSONObject): ResponseHolder = remoteDataSource.drop(params)

suspend fun LocalRemoteRepository.deliveryDeliver(params: JSONObject): DeliveryResponse = remoteDataSource.deliveryDeliver(params)

suspend fun LocalRemoteRepository.updateBDestination(params: JSONObject): UpdateDestinationResponse =
    remoteDataSource.updateBDestination(params)

suspend fun LocalRemoteRepository.sos(params: JSONObject): Any? = remoteDataSource.sos(params)

suspend fun LocalRemoteRepository.getFlightInfo(params: JSONObject): FlightInfo = remoteDataSource.getFlightInfo(params)

suspend fun LocalRemoteRepository.getSosPhoneNumber(params: JSONObject): SOSNumberResponse =
    remoteDataSource.getSosPhoneNumber(params)

suspend fun LocalRemoteRepository.getMenuDetail(params: HashMap<String, Any?>): MenuDetail =
    remoteDataSource.getMenuDetail(HashMap(params.filterValues { it != null }.mapValues { it.value!! }))

suspend fun LocalRemoteRepository.getMenu(menuId: String, currencyISO: String?): MenuItemsResponse =
    remoteDataSource.getMenu(menuId, currencyISO ?: "")

/** The driver's emergency contacts (REST emergency/get_contacts). */
suspend fun LocalRemoteRepository.getContacts(): EmergencyContactsResponse =
    Gson().fromJson(remoteDataSource.getContacts(), EmergencyContactsResponse::class.java)

/** A finished intercity trip of the driver (REST intercity/finishedtrips), null when it is not among them. */
suspend fun LocalRemoteRepository.getFinishedBooking(tripId: String): Trip? {
    val reply = Gson().fromJson(remoteDataSource.getBookingsFinished(getDriverId() ?: ""), FinishedTripsResponse::class.java)
    return reply.response?.firstOrNull { it.tripId == tripId }
}

class EmergencyContactsResponse : BaseResponse() {
    var response: List<EmergencyContact>? = null
}

class FinishedTripsResponse : BaseResponse() {
    var response: List<Trip>? = null
}

/** Marketplace: the booking's trip is started on acceptance (Booking2.isStartTrip). */
var Booking2.startTrip: Boolean
    get() = isStartTrip
    set(value) {
        isStartTrip = value
    }

fun FragmentUtils.addFragmentToActivity(activity: FragmentActivity, fragment: Fragment, containerId: Int) =
    activity.addFragment(fragment, containerId)

/** The one-line address: the full address, or else the short address and sub-address joined. */
fun Address2.formatAddress(): String {
    val full = address
    if (!full.isNullOrBlank()) return full
    return listOfNotNull(shortAddress(0), subAddress(0)).filter { it.isNotBlank() }.joinToString(", ")
}

@JvmName("formatAddressOf")
fun formatAddress(location: Address2): String = location.formatAddress()

/** The booking on screen was canceled: the driver is told so. */
fun ViewUtils.showCancelled(activity: FragmentActivity) = activity.showMessage(R.string.canceled)

// ---- the trip lists (my trips, marketplace) ----

/** The address form of the rows (Address2.shortAddress). */
fun MainViewModel.getPendingCount2(): Int = repository.getAddressFormat()

/** A requested or preferred trip's earliest pick-up. */
val Trip.pickUpTime: String? get() = pickupTime

/** A new marketplace row flashes its highlight, then [listener] runs (View.highLight). */
fun View.runAction(listener: () -> Unit) = highLight(listener)

// ---- dialogs of the delivery screen, on the app's dialogs ----

/** An information dialog; [listener] runs when the driver closes it. */
fun FragmentActivity.showConfirm(message: Int, listener: () -> Unit) = showMessage(message, listener)

fun FragmentActivity.showMessageThen(message: String, listener: () -> Unit) = showMessage(message, listener)

/** A yes/no question; [listener] runs on yes. */
fun FragmentActivity.showWarningConfirm(message: Int, listener: () -> Unit) = showMessageConfirm(message, listener)

fun FragmentActivity.showConfirmWithAction(message: String, listener: () -> Unit) = showMessageConfirm(message, listener)

fun showMessage(activity: FragmentActivity, message: String) = activity.showMessage(message)

fun createIconBitmap(context: Context, drawableRes: Int, number: Int?): Bitmap? = context.getIcon(drawableRes, number)

@JvmName("getDrawableCompatOf")
fun getDrawableCompat(context: Context, drawableRes: Int): Drawable? = context.getDrawables(drawableRes)

/** A folded row (the promo line) is hidden. */
fun View.collapse() = gone()

fun BottomSheetBehavior<*>.addStateCallback(listener: (Int) -> Unit) = addCallBack(listener)

/** The screen's title and subtitle, in the activity's toolbar. */
var BaseFragment<*>.activityTitle: CharSequence
    get() = getToolbar()?.title ?: ""
    set(value) = setActivityTitle(value)

var BaseFragment<*>.subtitle: CharSequence
    get() = getToolbar()?.subtitle ?: ""
    set(value) = setSubtitle(value)

/** A booking as the server has it now (REST booking/get_info); returnCode 200 with the booking in [response]. */
class BookInfoResponse : BaseResponse() {
    var response: Booking2? = null
}

suspend fun LocalRemoteRepository.getBook(query: HashMap<String, String>): BookInfoResponse {
    val reply = remoteDataSource.getBook(HashMap<String, Any>(query)).asJsonObject
    return BookInfoResponse().apply {
        returnCode = reply.get("returnCode")?.asInt ?: 0
        message = reply.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        response = reply.get("response")?.takeIf { it.isJsonObject }?.let { Booking2.fromAny(it) }
    }
}

/** Empties a screen's value (a failed load leaves nothing stale on screen). */
@Suppress("UNCHECKED_CAST")
fun <T> LiveData2<T>.clear() {
    (this as androidx.lifecycle.MutableLiveData<T?>).value = null
}

/** The socket getFleetInfo request of a booking's fleet, vehicle type and corporate account ("" when none). */
fun ApiRequests.buildVehicleRequest(fleetId: String, vehicleType: String, corporateId: String): JSONObject =
    JSONObject().put("fleetId", fleetId).put("vehicleType", vehicleType).put("corporateId", corporateId)

// ---- the background services (QUpService, QUpVoipImpl) ----

/** The fleet's VoIP settings (FleetInfo.voip as stored); null before the fleet settings came. */
fun LocalRemoteRepository.fleetVoip(): FleetInfo.Voip? = voipOf(localDataSource.database)

private fun voipOf(db: net.sqlcipher.database.SQLiteDatabase): FleetInfo.Voip? =
    db.rawQuery("SELECT voip FROM FleetInfo", null).use { c ->
        if (c.moveToFirst() && !c.isNull(0)) Gson().fromJson(c.getString(0), FleetInfo.Voip::class.java) else null
    }

/** The driver signs in with username and password (login type 1), not by phone. */
fun LocalRemoteRepository.getLocalServiceCount(): Int = localDataSource.getLoginType()

/** A fix from a mock provider is accepted only in the app's debug mode (0: rejected). */
fun LocalRemoteRepository.getStatusCode(): Int = if (isDebugMode()) 1 else 0

/** Records a fix on the track of a booking under way (picked up, delivering). */
fun LocalRemoteRepository.saveLocationLabel(location: Location, bookId: String?) =
    localDataSource.saveBookLocation(location, bookId)

/** Records a fix on the way to a booking's pick-up. */
fun LocalRemoteRepository.saveLocationNote(location: Location, bookId: String?) =
    localDataSource.updateBookLocation(location, bookId)

/** The driver's position for the bookings under way (REST location update). */
suspend fun LocalRemoteRepository.uploadRemoteMap(params: HashMap<String, Any?>): Any? =
    remoteDataSource.updateDriverLocation(HashMap(params.filterValues { it != null }.mapValues { it.value!! }))

/** The distance (m) covered up to each recorded fix, keyed by the fix's time. */
fun TrackSummary?.getTrackMap(): Map<Long, Double?>? {
    val points = this?.locations ?: return null
    val map = LinkedHashMap<Long, Double?>()
    var last: Location? = null
    for (point in points) {
        map[point.time] = last?.distanceTo(point)?.toDouble() ?: 0.0
        last = point
    }
    return map
}

fun TrackSummary?.getLocations(): List<Location>? = this?.locations

val BookRepository.balance: Balance2? get() = getDriverInfo()

/** The fleet offers VoIP calls in the app. */
fun BookRepository.isVoipEnabled(): Boolean = voipOf(store.database)?.isActive() == true

/** The server the SIP calls go through (the fleet's server name). */
val BookRepository.serverName: String get() = store.getServerName() ?: ""

// ---- the delivery receipt screen ----

fun cardIcon(cardType: String?): Int = cardType.getCardIcon()

fun addBottomSheetCallback(behavior: BottomSheetBehavior<*>, listener: (Int) -> Unit) = behavior.addCallBack(listener)

fun createAlertDialogBuilder(context: Context): AlertDialogBuilder = getBuilder(context)

/** [listener] hears the typed address after each change. */
fun TextView.onEmailChanged(listener: (String) -> Unit) = addTextChange(listener)

/** Adds [fragment] into [containerId] of a fragment's own view. */
fun FragmentHelper.addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {
    fragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
}

fun TextView.clearText() {
    text = ""
}

/** The text of a top-up reply's error code (push "topupResult"). */
fun ErrorCodeMapper.getStringRes(code: Int): Int = getMessageRes(code)
