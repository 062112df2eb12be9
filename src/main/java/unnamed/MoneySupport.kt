package unnamed

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.woma.driver.R
import org.json.JSONObject

/*
 * The wallet and payment screens (wallets, top-up, add card, withdraw, banking details): what they read from
 * the store, the server calls the repository doesn't forward yet, their request bodies and the return-code texts.
 */

// ---- Store ----------------------------------------------------------------------------------------------

/** The zone the wallet and card requests are made for: the first zone stored for this driver; null without one. */
fun LocalRemoteRepository.getWalletZoneId(): String? = getZones()?.firstOrNull { !it.isNullOrEmpty() }

fun LocalRemoteRepository.hasWalletZone(): Boolean = getWalletZoneId() != null

/** The fleet's Stripe publishable key: the platform's ([quote], FleetInfo.staticKeyQUp) or the fleet's own (staticKey). */
fun LocalRemoteRepository.getPublishableKey(quote: Boolean): String? =
    FleetInfoStore.INSTANCE.getStaticKey(localDataSource.database, quote)

/** The fleet's banking setting: withdrawals to the bank, and whether drivers may edit their bank details. */
fun LocalRemoteRepository.getBankingSetting(): DriverSettings? = localDataSource.getDriverStatus()

/** The driver's identity and bank profile (address, birthday, NRIC) kept beside the login profile. */
fun LocalRemoteRepository.getDriverDetails(): DriverDetails? = localDataSource.getDriverSettings()

/** The most a driver may transfer from the credit wallet to a passenger, per currency (maxTransferByCurrencies). */
fun LocalRemoteRepository.getMaxTransferBalances(): List<Balance> = localDataSource.getCardList() ?: emptyList()

/** The credit the fleet keeps back in the driver's wallet, per currency (warningByCurrencies). */
fun LocalRemoteRepository.getReservedBalances(): List<Balance> = localDataSource.getCards() ?: emptyList()

/** Drivers may top up passengers when the fleet sets how much they may transfer. */
fun LocalRemoteRepository.isCustomerTopUpEnabled(): Boolean = getMaxTransferBalances().isNotEmpty()

/** Remembers the card chosen for top-ups ([clearTopUpCard] forgets it). */
fun LocalRemoteRepository.saveTopUpCard(cardId: String) = localDataSource.saveCardId(cardId)

fun LocalRemoteRepository.clearTopUpCard() = localDataSource.saveCardId("")

/** Keeps what the driver entered in the banking details in the profile (empty values are left as they were). */
fun LocalRemoteRepository.saveProfile(
    address: String?, state: String?, zip: String?, city: String?, birthDay: String?, nric: String?
) {
    val details = getDriverDetails() ?: DriverDetails()
    address?.takeIf { it.isNotEmpty() }?.let { details.bankAddress = it }
    state?.takeIf { it.isNotEmpty() }?.let { details.bankState = it }
    zip?.takeIf { it.isNotEmpty() }?.let { details.bankZip = it }
    city?.takeIf { it.isNotEmpty() }?.let { details.bankCity = it }
    birthDay?.takeIf { it.isNotEmpty() }?.let { details.dateOfBirth = it }
    nric?.takeIf { it.isNotEmpty() }?.let { details.drvId = it }
    DriverDao.saveDriverSettings(localDataSource.database, details)
}

// ---- Server calls ---------------------------------------------------------------------------------------

suspend fun LocalRemoteRepository.topupDriverBalance(params: JSONObject): TopupBalanceResponse =
    remoteDataSource.topupDriverBalance(params)

suspend fun LocalRemoteRepository.deleteListCreditToken(params: JSONObject): DeleteResponse =
    remoteDataSource.deleteListCreditToken(params)

suspend fun LocalRemoteRepository.createCreditToken(params: JSONObject): ApiResponse2 =
    remoteDataSource.createCreditToken(params)

suspend fun LocalRemoteRepository.removeBankProfile(params: HashMap<String, Any>): JsonElement =
    remoteDataSource.removeBankProfile(params)

suspend fun LocalRemoteRepository.uploadDocumentStripe(params: HashMap<String, Any>): UploadResponse =
    remoteDataSource.gson.fromJson(remoteDataSource.uploadDocumentStripe(params), UploadResponse::class.java)

/** The passenger with the phone of [params]; the reply holds it in "response" (or is the passenger itself). */
suspend fun LocalRemoteRepository.getCustomerByPhone(params: HashMap<String, Any>): Customer? {
    val reply = remoteDataSource.getCustomerByPhone(params)
    val body = (reply as? JsonObject)?.get("response")?.takeIf { it.isJsonObject } ?: reply
    return remoteDataSource.gson.fromJson(body, Customer::class.java)
}

/** The credit wallet's history (report `driver-deposit-mobile`): entries typed by number, as the credit screen lists them. */
suspend fun LocalRemoteRepository.getDepositHistory(params: HashMap<String, Any>): TransactionHistoryResponse2 =
    remoteDataSource.run { retryIO { appApi.getDepositList("$reportBaseUrl/api/v1/report/driver-deposit-mobile", params) } }

// ---- Request bodies -------------------------------------------------------------------------------------

/** A page of the cash wallet's history from row [startDate] ([endDate] rows), of the transaction types [curIso] ("all"). */
fun ApiRequests.buildTransactionsQuery(
    startDate: Int, endDate: Int, fleetId: String, driverId: String, curIso: ArrayList<String>
): HashMap<String, Any> = hashMapOf(
    "fleetId" to fleetId,
    "driverId" to driverId,
    "from" to startDate,
    "page" to if (endDate > 0) startDate / endDate else 0,
    "size" to endDate,
    "transactionType" to curIso
)

/** A page of the credit wallet's history from row [page] (pages of [size] rows). */
fun ApiRequests.buildDriverPageQuery(page: Int, size: Int, fleetId: String, userId: String): HashMap<String, Any> = hashMapOf(
    "fleetId" to fleetId,
    "driverId" to userId,
    "from" to page,
    "page" to if (size > 0) page / size else 0,
    "size" to size
)

/** The body of `update_bank_profile`; ids and fields left null are not sent. */
fun ApiRequests.buildDriverBankInfo(
    fleetId: String?, bankName: String, accName: String, branchNumber: String, accNumber: String, ssn: String,
    document: String, birthDay: String, address: String, zip: String, city: String, state: String,
    checkNumber: String, swiftCode: String?, nric: String, phone: String, email: String,
    verificationDocument: String?, additionalDocument: String?
): HashMap<String, Any> {
    val request = hashMapOf<String, Any>(
        "fleetId" to fleetId.orEmpty(),
        "bankName" to bankName,
        "accountName" to accName,
        "routingNumber" to branchNumber,
        "bankNumber" to accNumber,
        "ssn" to ssn,
        "birthDay" to birthDay,
        "address" to address,
        "zipCode" to zip,
        "city" to city,
        "state" to state,
        "checkNumber" to checkNumber,
        "driverIc" to nric,
        "phone" to phone,
        "email" to email
    )
    if (document.isNotEmpty() && document != "-1") request["document"] = document
    swiftCode?.takeIf { it.isNotEmpty() }?.let { request["legalToken"] = it }
    verificationDocument?.takeIf { it.isNotEmpty() }?.let { request["verificationDocument"] = it }
    additionalDocument?.takeIf { it.isNotEmpty() }?.let { request["additionalDocument"] = it }
    return request
}

// ---- Return codes ---------------------------------------------------------------------------------------

/** The text of a payment or wallet reply's return code. */
object ErrorCodeMapper {
    @StringRes
    @JvmStatic
    fun getMessageRes(code: Int): Int = when (code) {
        476 -> R.string.amount_invalid
        415 -> R.string.error_415
        484 -> R.string.error_bank_not_active
        485 -> R.string.error_has_pending
        488 -> R.string.error_withdraw_max
        525 -> R.string.error_server_unavailable
        else -> R.string.request_failed
    }

    @StringRes
    @JvmStatic
    fun map(code: Int): Int = getMessageRes(code)

    @StringRes
    @JvmStatic
    fun getErrorMessage(code: Int): Int = getMessageRes(code)
}

// ---- View models ----------------------------------------------------------------------------------------

/** A request failed: the progress goes and the screen shows the connection error. */
fun AppViewModel.onRequestError() {
    hideLoading()
    clearError()
}

fun AppViewModel.onRequestFailed() = onRequestError()

// ---- Views and messages ---------------------------------------------------------------------------------

/** Runs [listener] after each change of the field's text. */
fun TextView.afterTextChanged(listener: () -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = listener()
    })
}

fun BottomSheetBehavior<*>.onStateChanged(listener: (Int) -> Unit) = addCallBack(listener)

fun View.setClick(listener: (View) -> Unit) = addOnClick(listener)

fun View.setSafeOnClick(listener: (View) -> Unit) = addOnClick(listener)

fun Context.createBottomSheetDialog(): BottomSheetDialog = createDialog()

/** The app's top notification, kept on screen long when [isLongMessage]. */
fun FragmentActivity.showMessage(@StringRes message: Int, isLongMessage: Boolean) = showToast(message, isLongMessage)

fun FragmentActivity.showMessage(message: String, isLongMessage: Boolean) = showToast(message, isLongMessage)

fun FragmentActivity.showToast(@StringRes message: Int) = showToast(message, false)

fun FragmentActivity.showToast(message: String) = showToast(message, false)

fun FragmentActivity.showAlert(@StringRes message: Int, isLongMessage: Boolean) = showToast(message, isLongMessage)

fun FragmentActivity.showAlertMessage(message: String, isLongMessage: Boolean) = showToast(message, isLongMessage)

fun FragmentActivity.showErrorDialog(@StringRes message: Int, isLongMessage: Boolean) = showToast(message, isLongMessage)

@JvmName("showErrorDialogOf")
fun showErrorDialog(activity: FragmentActivity, @StringRes message: Int, isLongMessage: Boolean) =
    activity.showToast(message, isLongMessage)

fun showErrorText(activity: FragmentActivity, message: String, isLongMessage: Boolean) = activity.showToast(message, isLongMessage)

fun FragmentActivity.showErrorCode(@StringRes message: Int) = showToast(message, false)

/** A success on the app's positive notification. */
fun FragmentActivity.showSuccessDialog(message: String, isLongMessage: Boolean) = showToastP(message, isLongMessage)

/** A success the driver confirms with OK, which then runs [listener]. */
fun showSuccessDialog(activity: FragmentActivity, @StringRes message: Int, listener: () -> Unit) =
    activity.showMessage(message, listener)

/** The message with No / Yes buttons ([noRes], [yesRes]); Yes runs [listener]. */
fun FragmentActivity.showConfirm(@StringRes message: Int, @StringRes noRes: Int, @StringRes yesRes: Int, listener: () -> Unit) =
    showMessageConfirm(message, noRes, yesRes, listener)

fun showConfirmDialog(activity: FragmentActivity, @StringRes message: Int, listener: () -> Unit) =
    activity.showMessageConfirm(message, listener)

/** The bank names of the banking details' branch field (its suggestions). */
class BankNameAdapter(context: Context) : android.widget.ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line)
