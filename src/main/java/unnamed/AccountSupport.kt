package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.i18n.phonenumbers.PhoneNumberUtil
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.Locale

/*
 * The account screens' names (profile, reports, referral, receipts, messages, notifications, sign-in ...) for
 * members that exist under other names: each hands on to the one that does the work.
 */

// ---- Profile ----------------------------------------------------------------------------------------------

/** The FCM topics of the driver's fleet start with the fleet id (`<fleetId>_inbox_d` carries the inbox pushes). */
fun LocalRemoteRepository.getTopicPrefix(): String? = getFleetId()

/** The signed-in driver with the identity and bank details the store keeps beside the profile. */
fun LocalRemoteRepository.getLocalStore(): Balance2? = getDriverInfo()?.also {
    if (it.driverInfo == null) it.driverInfo = localDataSource.getDriverSettings()
}

/** The driver's EVP card: [0] its number, [1] its expiry date (the Operation row). */
fun LocalRemoteRepository.getLocalUrls(): Array<String?> =
    getVehicleOperation().let { arrayOf(it?.evpNumber, it?.evpExpiryDate) }

/** True when the driver signs in with a password (user name sign-in, or a fleet that asks for one). */
fun LocalRemoteRepository.isLocalSigned(): Boolean =
    localDataSource.getLoginType() == 1 || DeviceDao.isPasswordRequired(localDataSource.database)

/** The driver's rating as the profile reads it: the stored rating (the main screen shows the same one). */
class RatingRecord(val rating: Rating?) {
    class Rating(val stars: Int, val times: Int)
}

fun LocalRemoteRepository.getLocalRoutes(): RatingRecord? {
    val rating = getDriverRating()
    return RatingRecord(RatingRecord.Rating(rating, 10)) // 0 stars: no ratings yet
}

/** The number in international form ("+84 90 123 4567"); the bare number when it can't be parsed. */
val Balance2.PhoneFormat.full: String?
    get() {
        val n = number?.takeIf { it.isNotEmpty() } ?: return null
        return runCatching {
            val util = PhoneNumberUtil.getInstance()
            util.format(util.parse(n, country?.uppercase(Locale.ROOT)), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        }.getOrDefault(n)
    }

/** The editProfile payload that replaces the avatar by a Base64 image. */
fun ApiRequests.wrapEncodedData(encoded: String): JSONObject = JSONObject().put("avatar", encoded)

fun Array<String>.areAllPermissionsGranted(grantResults: IntArray, requested: Array<String>): Boolean =
    DeviceUtil.areAllPermissionsGranted(this, grantResults, requested)

fun isPermissionDenied(context: Context, permission: String): Boolean = DeviceUtil.isPermissionDenied(context, permission)

fun getCurrentLocale(activity: FragmentActivity, context: Context): Locale = activity.currentLocale(context)

fun hideProgressBar(view: View) = view.gone()

fun showToast(activity: FragmentActivity, message: Int, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)

// ---- Reports ----------------------------------------------------------------------------------------------

// The report's device figures under the getter names ReportManager reads them by.
fun AppDeviceInfo.getVersionCode() = versionCode
fun AppDeviceInfo.getPackageName() = packageName
fun AppDeviceInfo.getBuildDisplay() = buildDisplay
fun AppDeviceInfo.getOsVersion() = osVersion
fun AppDeviceInfo.getSignalStrength() = signalStrength
fun AppDeviceInfo.getSignalQuality() = signalQuality
fun AppDeviceInfo.getLocationMode() = locationMode
fun AppDeviceInfo.getNetworkType() = networkType
fun AppDeviceInfo.getBatteryOptimization() = batteryOptimizationIgnored
fun AppDeviceInfo.getCanDrawOverlays() = canDrawOverlays
fun AppDeviceInfo.getServiceAvailable() = serviceAvailable
fun AppDeviceInfo.getAppVersion() = appVersion
fun AppDeviceInfo.getLocale() = locale
fun AppDeviceInfo.getManufacturer() = manufacturer

/** The local database, where the fleet's settings are (FleetInfoStore reads them). */
val LocalRemoteRepository.fleetDb get() = localDataSource.database

/** The fleet the driver works for: the reports are asked per fleet. */
fun LocalRemoteRepository.getLocalBookName(): String? = getFleetId()

/** The signed-in driver's user id, which the reports are asked for. */
fun LocalRemoteRepository.getLocalTag(): String? = getDriverId()

/** Mails a report or a receipt to the address the request names (socket `sendMailApp`). */
suspend fun LocalRemoteRepository.sendMailApp(data: JSONObject): Any? = remoteDataSource.sendMailApp(data)

/** One page of the settlement history of [userId] in [fleetId]: [start] offset, [number] rows, in [currency]. */
fun ApiRequests.buildUserCriteria(start: Int, userId: String, fleetId: String?, number: Int, currency: String): HashMap<String, Any> {
    val query = HashMap<String, Any>()
    query["fleetId"] = fleetId ?: ""
    query["driverId"] = userId
    query["from"] = start
    query["size"] = number
    query["page"] = if (number > 0) start / number else 0
    query["currency"] = currency
    return query
}

fun Context.getColorCompat(color: Int): Int = getColors(color)

// ---- Referral ---------------------------------------------------------------------------------------------

/** Whether the code was edited already (it may be edited once). */
var ReferralCodeInfo.edited: Boolean?
    get() = isEdited
    set(value) {
        isEdited = value == true
    }

/** The referral export image: the QR code with the driver's name, code, link and the reward. */
fun composeShareImage(
    activity: FragmentActivity, codeBitmap: Bitmap, logo: Bitmap?, website: String, description: String, code: String, name: String
): Bitmap? = activity.createImage2(codeBitmap, logo, website, description, code, name)

fun TextView.setOnTextChanged(listener: (String) -> Unit) = addTextChange(listener)

fun View.onClickAction(listener: (View) -> Unit) = addOnClick(listener)

// ---- Messages and dialogs ---------------------------------------------------------------------------------

fun showInfo(activity: FragmentActivity, message: Int, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)

fun showNotFoundMessage(activity: FragmentActivity, message: Int, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)

/** The message with a No ([leftClick]) and a Yes ([rightClick]) button. */
fun showConfirmDialog(
    activity: FragmentActivity, message: String, noRes: Int, yesRes: Int, leftClick: () -> Unit, rightClick: () -> Unit
) = activity.showMessageConfirm(message, noRes, yesRes, leftClick, rightClick)

fun FragmentActivity.showConfirmDialog(message: Int, noRes: Int, yesRes: Int, listener: () -> Unit) =
    showMessageConfirm(message, noRes, yesRes, listener)

fun FragmentActivity.showAlert(message: Int, listener: () -> Unit) = showMessage(message, listener)

fun FragmentActivity.createAlertDialogBuilder(): AlertDialogBuilder = getBuilder()

/** One page of the referral earnings report (report `referral-earning`). */
suspend fun LocalRemoteRepository.getReferralReport(query: HashMap<String, Any>): ReferralReportResponse? =
    remoteDataSource.gson.fromJson(remoteDataSource.getReferralReport(query), ReferralReportResponse::class.java)

/** Mails the referral earnings report of [query] (with its "email") through socket `sendMailApp`. */
suspend fun LocalRemoteRepository.sendReferralReportMail(query: HashMap<String, Any>): Any? =
    remoteDataSource.sendMailApp(JSONObject(query as Map<*, *>).put("type", "referralEarning"))

/** One page of the drivers this driver referred (report `app-referral-history`). */
suspend fun LocalRemoteRepository.getReferralHistoryNew(query: HashMap<String, Any>): ReferralHistoryResponse =
    remoteDataSource.gson.fromJson(remoteDataSource.getReferralHistoryNew(query), ReferralHistoryResponse::class.java)

// ---- Emergency contacts -----------------------------------------------------------------------------------

/** The error code of the server's reply ("PhoneAlreadyExists", "PhoneFormatInvalid" ...). */
val ApiException.code: String? get() = error

fun <T> LiveData2<T>.getData(): T? = value

fun <T> LiveData2<T>.setData(data: T?) {
    value = data
}

/** Animates the [view]'s next change as a slide in from the end (the country list coming over the form). */
fun hideLayoutAnimated(view: ViewGroup) = view.slideFromRight()

/** Animates the [view]'s next change as a slide in from the start (back to the form). */
fun hideLayout(view: ViewGroup) = view.slideFromLeft()

/** Animates the [view]'s next change as a slide up from the bottom. */
fun showLayoutAnimated(context: Context, view: ViewGroup) = context.slideFromBottom(view)

// ---- Messages and inbox -----------------------------------------------------------------------------------

/** Uploads a chat photo or voice message (`api/v3/chat/upload`); the reply lists the stored files' URLs. */
suspend fun LocalRemoteRepository.fetchRemoteReceipts(part: MultipartBody.Part, body: RequestBody): List<String> =
    remoteDataSource.gson.fromJson(remoteDataSource.uploadImageChat(part, body), Array<String>::class.java).toList()

/** The dispatch server's address, which relative file URLs are under. */
fun LocalRemoteRepository.getLocalKey(): String? = getServerKey()

/** Deletes the inbox messages the request lists (socket `deleteListInbox`). */
suspend fun LocalRemoteRepository.fetchRemoteResult(data: JSONObject): Any? = deleteListInbox(data)

suspend fun LocalRemoteRepository.deleteListInbox(data: JSONObject): Any? = remoteDataSource.deleteListInbox(data)

/** Tells the server an inbox message was opened (socket `readInbox`). */
suspend fun LocalRemoteRepository.readInbox(data: JSONObject): Any? = remoteDataSource.readInbox(data)

/** How many inbox messages are unread: the count the push handler keeps in UserSetting.inbox. */
fun LocalRemoteRepository.getUnreadCount(): Int = inboxCount()

/** Lowers the kept unread count as messages are read or deleted. */
fun LocalRemoteRepository.saveInboxUnread(count: Int) {
    val values = ContentValues()
    values.put("inbox", maxOf(0, count))
    if (fleetDb.update("UserSetting", values, null, null) == 0) fleetDb.insert("UserSetting", null, values)
}

/** The inbox message's title and HTML body under the names the detail screen reads them by. */
val InboxItem.subject: String? get() = title
val InboxItem.inboxContent: String? get() = content

// ---- Face mask, documents ---------------------------------------------------------------------------------

fun resolveColor(context: Context, color: Int): Int = ContextCompat.getColor(context, color)

fun DialogFactory.create(context: Context): AlertDialogBuilder = createBuilder(context)

// ---- Vehicles ---------------------------------------------------------------------------------------------

/** A vehicle type as the plate list shows and filters it. */
class CarKind(val name: String?)

val Car._id: String? get() = vehicleId
val Car.type: CarKind get() = CarKind(vehicleType)

/** Makes the vehicle with this id (or plate) the one the driver drives (socket `setVehicle`). */
suspend fun LocalRemoteRepository.setVehicle(id: String): SetVehicleResponse = remoteDataSource.setVehicle(id)

// ---- Sign-in, launcher, update ----------------------------------------------------------------------------

/** The reply of the forgotten-password request (`api/v2/resetPassword`). */
typealias ResetResult = BaseResponse

/** 1 when the fleet signs drivers in by user name and password, else by phone. */
fun LocalRemoteRepository.getLoginType(): Int = localDataSource.getLoginType()

/** The phone number last signed in with. */
fun LocalRemoteRepository.getPhoneNumber(): String? = DeviceDao.getPhoneNumberAndCountry(fleetDb)?.get(0)

/** The country of the phone number last signed in with. */
fun LocalRemoteRepository.getPhoneCountry(): String? = DeviceDao.getPhoneNumberAndCountry(fleetDb)?.get(1)

/** True when the fleet asks drivers for a password. */
fun LocalRemoteRepository.isPasswordRequired(): Boolean = DeviceDao.isPasswordRequired(fleetDb)

/** Keeps that the fleet asks for a password (the column [isPasswordRequired] reads). */
fun LocalRemoteRepository.setPasswordRequired(required: Boolean) {
    val values = ContentValues()
    values.put("notifyStatus", if (required) 1 else 0)
    if (fleetDb.update("device", values, null, null) == 0) fleetDb.insert("device", null, values)
}

private const val KEY_AUTO_LOGIN = "auto_login_pending"

/** True while a deep link's phone and country wait to be signed in with. */
fun LocalRemoteRepository.isAutoLoginPending(): Boolean = localDataSource.prefs.getBoolean(KEY_AUTO_LOGIN, false)

fun LocalRemoteRepository.setAutoLoginPending(pending: Boolean) {
    localDataSource.prefs.edit().putBoolean(KEY_AUTO_LOGIN, pending).apply()
}

/** Keeps that the driver accepted the terms of the current revision (the flag [LocalRemoteRepository.isTermsAccepted] reads). */
fun LocalRemoteRepository.setTermsAccepted(accepted: Boolean) {
    val values = ContentValues()
    values.put("editAvatar", if (accepted) "true" else "false")
    if (fleetDb.update("FleetInfo", values, null, null) == 0) fleetDb.insert("FleetInfo", null, values)
}

// ---- Emergency contacts list ------------------------------------------------------------------------------

/** Reply of `api/v3/emergency/get_contacts`. */
class EmergencyContactList : BaseResponse() {
    var response: List<EmergencyContact>? = null
}

suspend fun LocalRemoteRepository.getEmergencyContacts(): EmergencyContactList =
    remoteDataSource.gson.fromJson(remoteDataSource.getContacts(), EmergencyContactList::class.java)

/** The kind of driver the documents are asked for (kept with the driver's details). */
val LocalRemoteRepository.localPath: String? get() = localDataSource.getDriverSettings()?.driverType

/** 0 an image, 1 a voice message, -1 text: what a chat message's content is. */
fun getMessageType(content: String): Int = content.checkPhotoUrl()

// ---- History and receipts ---------------------------------------------------------------------------------

fun show(view: View) = view.visibility()

fun <T> LiveData2<T>.call() {
    value = null
}

/** One page of the driver's receipts of one service ([type]: "transport", "delivery" or "intercity"). */
fun ApiRequests.buildBookingsQuery(page: Int, userId: String, userName: String?, size: Int, type: String?): HashMap<String, Any> {
    val query = HashMap<String, Any>()
    query["driverId"] = userId
    query["userName"] = userName ?: ""
    query["page"] = page
    query["size"] = size
    query["type"] = type ?: ""
    return query
}

/** The driver's finished bookings of the query's page (report `list-tickets-by-driver-and-status`). */
suspend fun LocalRemoteRepository.fetchReceipt(query: HashMap<String, Any>): ReceiptResponse =
    remoteDataSource.gson.fromJson(remoteDataSource.getReceipt(query), ReceiptResponse::class.java)

/** The prices of a delivery order's chosen menu items (menu server). */
suspend fun LocalRemoteRepository.getMenuDetail(query: HashMap<String, Any>): MenuDetail = remoteDataSource.getMenuDetail(query)

/** Mails the receipt of [bookId] to [email] (socket `sendMailApp`); [type] says which receipt. */
fun ApiRequests.buildManualEmailRequest(email: String, bookId: String, type: Int): JSONObject =
    JSONObject().put("email", email).put("bookId", bookId).put("type", type)

// ---- Shift ------------------------------------------------------------------------------------------------

/** The driver's duty state as the main screen keeps it per driver ("dutyStatus": 1 on duty, 2 off). */
private fun LocalRemoteRepository.dutyKey() = "dutyStatus" + localDataSource.getDriverIdentifier()

fun LocalRemoteRepository.isOnDuty(): Boolean = localDataSource.prefs.getInt(dutyKey(), 2) == 1

fun LocalRemoteRepository.setOnDuty(onDuty: Boolean) {
    localDataSource.prefs.edit().putInt(dutyKey(), if (onDuty) 1 else 2).apply()
}

/** The amount of a reward that may have none (none counts as 0). */
fun CurrencyFormatter.Companion.format(iso: String?, value: Double?): String = format(iso, value ?: 0.0)

fun hide(view: View) = view.gone()
