/*
 * Turns LocalRemoteRepository's continuation-passing Java methods into Kotlin suspend calls, one
 * extension per server call, all built the same way. Inside suspendCoroutineUninterceptedOrReturn
 * the Java method gets the raw continuation and must either return its result at once, which
 * becomes this call's result, or return COROUTINE_SUSPENDED and later resume the continuation with
 * a value or an exception. That continuation is not intercepted, so the repository method decides
 * which thread the caller resumes on. The extensions keep no state and need no call order; each
 * forwards its arguments unchanged and in the same order, the continuation last.
 */
package unnamed

import com.google.gson.JsonElement
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

/*
 * The repository's server calls are written in Java with the continuation as their last parameter; the view models
 * call them as Kotlin suspend functions. Each of these hands the caller's continuation on to that method.
 */

suspend fun LocalRemoteRepository.createBooking(params: JSONObject): Booking2 =
    suspendCoroutineUninterceptedOrReturn { createBooking(params, it) }

/**
 * The id may be null; it reaches the repository method as given, with no check here.
 */
suspend fun LocalRemoteRepository.getChatHistory(id: String?): List<Message> =
    suspendCoroutineUninterceptedOrReturn { getChatHistory(id, it) }

/**
 * A failure may be thrown before suspending or resumed as an exception later; either way it
 * surfaces at the caller's call site, so one try around the call covers both.
 */
suspend fun LocalRemoteRepository.pickup(params: JSONObject): PickupResponse =
    suspendCoroutineUninterceptedOrReturn { pickup(params, it) }

/**
 * This and the other HashMap calls take a map rather than a JSONObject because their Java methods
 * do; passing the wrong kind fails to compile, not at run time.
 */
suspend fun LocalRemoteRepository.topUpForPax(params: HashMap<String, Any>): TopUpResponse =
    suspendCoroutineUninterceptedOrReturn { topUpForPax(params, it) }

suspend fun LocalRemoteRepository.getInboxDetail(id: String?): InboxItem =
    suspendCoroutineUninterceptedOrReturn { getInboxDetail(id, it) }

suspend fun LocalRemoteRepository.deliveryComplete(params: JSONObject): DeliveryCompleteResponse =
    suspendCoroutineUninterceptedOrReturn { deliveryComplete(params, it) }

/**
 * Typed Any?, like received and requestChangePaymentMethod: callers learn only whether the call
 * finished or threw, and get whatever value the repository resumed with, uncast.
 */
suspend fun LocalRemoteRepository.logout(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { logout(params, it) }

suspend fun LocalRemoteRepository.received(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { received(params, it) }

suspend fun LocalRemoteRepository.requestChangePaymentMethod(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { requestChangePaymentMethod(params, it) }

/**
 * Returns the same CountDownResponse type as noShowCountDown further down.
 */
suspend fun LocalRemoteRepository.arriveBooking(params: JSONObject): CountDownResponse =
    suspendCoroutineUninterceptedOrReturn { arriveBooking(params, it) }

/**
 * Gives the same TransactionHistoryResponse type as getCashWalletHistory.
 */
suspend fun LocalRemoteRepository.getListTransactionHistory(params: HashMap<String, Any>): TransactionHistoryResponse =
    suspendCoroutineUninterceptedOrReturn { getListTransactionHistory(params, it) }

suspend fun LocalRemoteRepository.getPosition(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { getPosition(params, it) }

suspend fun LocalRemoteRepository.getIntercityZoneName(zoneId: String?): ZoneNameResponse =
    suspendCoroutineUninterceptedOrReturn { getIntercityZoneName(zoneId, it) }

/**
 * One of three accept calls giving AcceptResponse; acceptBooking sends a map, acceptJobAsync a
 * JSONObject.
 */
suspend fun LocalRemoteRepository.acceptBooking(params: HashMap<String, Any>): AcceptResponse =
    suspendCoroutineUninterceptedOrReturn { acceptBooking(params, it) }

/**
 * Its reply type differs from joinQueue's ForceQueueModel below.
 */
suspend fun LocalRemoteRepository.leaveQueue(params: JSONObject): LeaveQueueResponse =
    suspendCoroutineUninterceptedOrReturn { leaveQueue(params, it) }

suspend fun LocalRemoteRepository.getCashWalletHistory(params: HashMap<String, Any>): TransactionHistoryResponse =
    suspendCoroutineUninterceptedOrReturn { getCashWalletHistory(params, it) }

suspend fun LocalRemoteRepository.getEarning(params: HashMap<String, Any>): EarningResponse =
    suspendCoroutineUninterceptedOrReturn { getEarning(params, it) }

/**
 * isFinished goes between the map and the continuation, matching the Java method's parameter
 * order.
 */
suspend fun LocalRemoteRepository.acceptJob(params: HashMap<String, Any>, isFinished: Boolean): AcceptResponse =
    suspendCoroutineUninterceptedOrReturn { acceptJob(params, isFinished, it) }

suspend fun LocalRemoteRepository.deliveryCollect(params: JSONObject): DeliveryResponse =
    suspendCoroutineUninterceptedOrReturn { deliveryCollect(params, it) }

suspend fun LocalRemoteRepository.getDefaultValueTopup(id: String?): TopUpDefaultResponse =
    suspendCoroutineUninterceptedOrReturn { getDefaultValueTopup(id, it) }

/**
 * Gives StatusResponse, the same reply type as driverCancel.
 */
suspend fun LocalRemoteRepository.deny(params: JSONObject): StatusResponse =
    suspendCoroutineUninterceptedOrReturn { deny(params, it) }

suspend fun LocalRemoteRepository.noShow(params: JSONObject): NoShowResponse =
    suspendCoroutineUninterceptedOrReturn { noShow(params, it) }

/**
 * Takes a JSONObject where acceptJob takes a map, and calls acceptJobAsync; isFinished is
 * forwarded the same way.
 */
suspend fun LocalRemoteRepository.acceptJobAsync(params: JSONObject, isFinished: Boolean): AcceptResponse =
    suspendCoroutineUninterceptedOrReturn { acceptJobAsync(params, isFinished, it) }

suspend fun LocalRemoteRepository.joinQueue(params: JSONObject): ForceQueueModel =
    suspendCoroutineUninterceptedOrReturn { joinQueue(params, it) }

suspend fun LocalRemoteRepository.getReport(params: HashMap<String, Any>): ReportResponse =
    suspendCoroutineUninterceptedOrReturn { getReport(params, it) }

suspend fun LocalRemoteRepository.getTokenMapProvider(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { getTokenMapProvider(params, it) }

/**
 * Accepting a trip resumes with the full Trip, the same type getTripDetail returns.
 */
suspend fun LocalRemoteRepository.acceptTrip(params: HashMap<String, Any>): Trip =
    suspendCoroutineUninterceptedOrReturn { acceptTrip(params, it) }

/**
 * addContact, updateContact and deleteContact all take a map and give Any?.
 */
suspend fun LocalRemoteRepository.addContact(params: HashMap<String, Any>): Any? =
    suspendCoroutineUninterceptedOrReturn { addContact(params, it) }

suspend fun LocalRemoteRepository.startTrip(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { startTrip(params, it) }

suspend fun LocalRemoteRepository.getLogLevel(id: String?): LogLevelResponse =
    suspendCoroutineUninterceptedOrReturn { getLogLevel(id, it) }

suspend fun LocalRemoteRepository.requestClientSecret(params: HashMap<String, Any>): ClientSecretResponse =
    suspendCoroutineUninterceptedOrReturn { requestClientSecret(params, it) }

suspend fun LocalRemoteRepository.completeTrip(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { completeTrip(params, it) }

suspend fun LocalRemoteRepository.cancelTrip(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { cancelTrip(params, it) }

suspend fun LocalRemoteRepository.sendSms(params: HashMap<String, Any>): Any? =
    suspendCoroutineUninterceptedOrReturn { sendSms(params, it) }

/**
 * Not the same call as getReportSettlement below: a different Java method and a different reply
 * type, SettlementReportResponse rather than ReportSettlementResponse.
 */
suspend fun LocalRemoteRepository.getSettlementReport(params: HashMap<String, Any>): SettlementReportResponse =
    suspendCoroutineUninterceptedOrReturn { getSettlementReport(params, it) }

suspend fun LocalRemoteRepository.editProfile(params: JSONObject): ApiResponse =
    suspendCoroutineUninterceptedOrReturn { editProfile(params, it) }

suspend fun LocalRemoteRepository.updateContact(params: HashMap<String, Any>): Any? =
    suspendCoroutineUninterceptedOrReturn { updateContact(params, it) }

suspend fun LocalRemoteRepository.getListInbox(params: HashMap<String, Any>): InboxListResponse =
    suspendCoroutineUninterceptedOrReturn { getListInbox(params, it) }

suspend fun LocalRemoteRepository.deleteContact(params: HashMap<String, Any>): Any? =
    suspendCoroutineUninterceptedOrReturn { deleteContact(params, it) }

/**
 * Unlike startTrip above, which gives Any?, the intercity start resumes with a
 * StartTripIntercityResponse.
 */
suspend fun LocalRemoteRepository.startTripIntercity(params: JSONObject): StartTripIntercityResponse =
    suspendCoroutineUninterceptedOrReturn { startTripIntercity(params, it) }

/**
 * part and body are forwarded in that order ahead of the continuation; the reply is a plain list
 * of strings rather than a response object.
 */
suspend fun LocalRemoteRepository.uploadDeliveryImage(part: MultipartBody.Part, body: RequestBody): List<String> =
    suspendCoroutineUninterceptedOrReturn { uploadDeliveryImage(part, body, it) }

suspend fun LocalRemoteRepository.getReportSettlement(params: HashMap<String, Any>): ReportSettlementResponse =
    suspendCoroutineUninterceptedOrReturn { getReportSettlement(params, it) }

/**
 * One of two top-up calls; topUpForPax above gives TopUpResponse, this one TopUpGCashResponse.
 */
suspend fun LocalRemoteRepository.topUpGCash(params: HashMap<String, Any>): TopUpGCashResponse =
    suspendCoroutineUninterceptedOrReturn { topUpGCash(params, it) }

suspend fun LocalRemoteRepository.getAboutSetting(params: HashMap<String, Any>): AboutSettingResponse =
    suspendCoroutineUninterceptedOrReturn { getAboutSetting(params, it) }

suspend fun LocalRemoteRepository.checkRequiredFields(params: HashMap<String, Any>): RequiredFieldsResponse =
    suspendCoroutineUninterceptedOrReturn { checkRequiredFields(params, it) }

suspend fun LocalRemoteRepository.getFleetInfo(params: JSONObject): DestinationInfoResponse =
    suspendCoroutineUninterceptedOrReturn { getFleetInfo(params, it) }

/**
 * The only call taking a single multipart part and nothing else.
 */
suspend fun LocalRemoteRepository.verifyFaceMask(part: MultipartBody.Part): RegionsResponse =
    suspendCoroutineUninterceptedOrReturn { verifyFaceMask(part, it) }

/**
 * No arguments: the Java method gets only the continuation.
 */
suspend fun LocalRemoteRepository.getBanners(): List<Banner> =
    suspendCoroutineUninterceptedOrReturn { getBanners(it) }

/**
 * Resumes with a mutable ArrayList, as getListQueue does, while the other list calls are typed as
 * List.
 */
suspend fun LocalRemoteRepository.getDocuments(params: JSONObject): ArrayList<Document> =
    suspendCoroutineUninterceptedOrReturn { getDocuments(params, it) }

suspend fun LocalRemoteRepository.updateBankingInfo(params: HashMap<String, Any>): BankingInfoResponse =
    suspendCoroutineUninterceptedOrReturn { updateBankingInfo(params, it) }

suspend fun LocalRemoteRepository.getBookingMarketPlace(params: HashMap<String, Any>): MarketPlaceResponse =
    suspendCoroutineUninterceptedOrReturn { getBookingMarketPlace(params, it) }

suspend fun LocalRemoteRepository.chat(params: JSONObject): Message =
    suspendCoroutineUninterceptedOrReturn { chat(params, it) }

/**
 * tripId may be null and is passed unchecked, as are the other nullable ids here.
 */
suspend fun LocalRemoteRepository.getTripDetail(tripId: String?): Trip =
    suspendCoroutineUninterceptedOrReturn { getTripDetail(tripId, it) }

suspend fun LocalRemoteRepository.getListQueue(params: JSONObject): ArrayList<QueueItem> =
    suspendCoroutineUninterceptedOrReturn { getListQueue(params, it) }

/**
 * The result is Retrofit's Response with a Void body: the caller gets the HTTP status and headers,
 * no parsed content. The element is Gson's JsonElement, the only Gson type taken here.
 */
suspend fun LocalRemoteRepository.sendTrackOnline(element: JsonElement): Response<Void> =
    suspendCoroutineUninterceptedOrReturn { sendTrackOnline(element, it) }

suspend fun LocalRemoteRepository.getCars(params: JSONObject): List<Car> =
    suspendCoroutineUninterceptedOrReturn { getCars(params, it) }

suspend fun LocalRemoteRepository.offerTrip(params: HashMap<String, Any>): OfferTripResponse =
    suspendCoroutineUninterceptedOrReturn { offerTrip(params, it) }

suspend fun LocalRemoteRepository.checkBankingStatus(params: HashMap<String, Any>): BankingStatusResponse =
    suspendCoroutineUninterceptedOrReturn { checkBankingStatus(params, it) }

suspend fun LocalRemoteRepository.getInboxUnread(params: HashMap<String, Any>): InboxUnreadResponse =
    suspendCoroutineUninterceptedOrReturn { getInboxUnread(params, it) }

suspend fun LocalRemoteRepository.ticketDetail(params: JSONObject): ResponseHolder =
    suspendCoroutineUninterceptedOrReturn { ticketDetail(params, it) }

/**
 * page, size, routeId and status are forwarded in this order; page, size and status are all Int,
 * so mixing them up still compiles.
 */
suspend fun LocalRemoteRepository.getListTripsOfRoute(page: Int, size: Int, routeId: String?, status: Int): List<Trip> =
    suspendCoroutineUninterceptedOrReturn { getListTripsOfRoute(page, size, routeId, status, it) }

suspend fun LocalRemoteRepository.referUser(params: JSONObject): ReferUserResponse =
    suspendCoroutineUninterceptedOrReturn { referUser(params, it) }

suspend fun LocalRemoteRepository.getSettingMarketPlace(params: HashMap<String, Any>): MarketPlaceSetting =
    suspendCoroutineUninterceptedOrReturn { getSettingMarketPlace(params, it) }

/**
 * No arguments; the Int result arrives through the continuation as a boxed value and is unboxed
 * for the caller.
 */
suspend fun LocalRemoteRepository.bookOff(): Int =
    suspendCoroutineUninterceptedOrReturn { bookOff(it) }

suspend fun LocalRemoteRepository.withdraw(params: HashMap<String, Any>): WithdrawResult =
    suspendCoroutineUninterceptedOrReturn { withdraw(params, it) }

suspend fun LocalRemoteRepository.bookOn(): Int =
    suspendCoroutineUninterceptedOrReturn { bookOn(it) }

suspend fun LocalRemoteRepository.getListCard(params: JSONObject): PaymentListResponse =
    suspendCoroutineUninterceptedOrReturn { getListCard(params, it) }

suspend fun LocalRemoteRepository.noShowCountDown(params: JSONObject): CountDownResponse =
    suspendCoroutineUninterceptedOrReturn { noShowCountDown(params, it) }

suspend fun LocalRemoteRepository.changePassword(params: JSONObject): ChangePasswordResponse =
    suspendCoroutineUninterceptedOrReturn { changePassword(params, it) }

suspend fun LocalRemoteRepository.driverCancel(params: JSONObject): StatusResponse =
    suspendCoroutineUninterceptedOrReturn { driverCancel(params, it) }

suspend fun LocalRemoteRepository.updateDeviceToken(params: JSONObject): Any? =
    suspendCoroutineUninterceptedOrReturn { updateDeviceToken(params, it) }

/**
 * Both strings may be null and are forwarded as given, fleet code first, then token.
 */
suspend fun LocalRemoteRepository.checkFleetCode(fleetCode: String?, token: String?): FleetCheck =
    suspendCoroutineUninterceptedOrReturn { checkFleetCode(fleetCode, token, it) }

suspend fun LocalRemoteRepository.forgotPassword(params: HashMap<String, Any>): Any? =
    suspendCoroutineUninterceptedOrReturn { forgotPassword(params, it) }

/**
 * MainViewModelJoins has an overload taking HashMap<String, String> that copies its entries into a
 * HashMap<String, Any> and calls this one.
 */
suspend fun LocalRemoteRepository.getWalletBalance(params: HashMap<String, Any>): WalletBalanceResponse =
    suspendCoroutineUninterceptedOrReturn { getWalletBalance(params, it) }

/**
 * The only call taking a JSONArray: the track points go as an array, not inside an object.
 */
suspend fun LocalRemoteRepository.uploadTrackPoints(points: JSONArray): Any? =
    suspendCoroutineUninterceptedOrReturn { uploadTrackPoints(points, it) }
