/*
 * Wraps the driver app's remote calls behind one injected object, sending each either as a named
 * socket event with a JSON payload and the class or type to parse the reply into, or as an HTTP
 * call through AppApi or MenuApi. HTTP URLs are built from base addresses that getters read from
 * the persistent store on every call, so a stored server change applies to the next request. Most
 * HTTP calls pass through retryIO, which on an "invalid_request" error starts refreshToken, waits
 * on the shared refreshJob and then runs the same block once more. refreshToken builds its
 * credentials in fetchToken from the stored driver record and saves the token it gets back into
 * the store.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Singleton scope means callers in the component share this instance, and with it one socket
 * client and one store.
 */
@Singleton
class RemoteDataSource @Inject constructor(val menuApi: MenuApi, val appApi: AppApi, val gson: Gson, val socket: SocketClient, val dbSource: DriverPersistentStore) {

    /**
     * refreshJob sits in the companion, so it is shared by every instance and survives while the
     * class is loaded; it is null until the first refresh starts.
     */
    companion object{
        var refreshJob: Job? = null
    }

    /**
     * Only forwards the id to the socket client; nothing is kept here.
     */
    fun setBookId(bookId: String){
        socket.setBookId(bookId = bookId)
    }

    /**
     * Read from the store on each access, with null turned into an empty string, so a missing
     * server key gives a URL made only of the path.
     */
    val baseUrl : String
        get() = dbSource.getServerKey().orEmpty()

    /**
     * Base for the /api/v1/report endpoints and the InboxContent object lookup, kept apart from
     * baseUrl.
     */
    val reportBaseUrl : String
        get() = dbSource.getServerReport().orEmpty()

    /**
     * Used only as the host for the two MenuApi calls, and read from getFleetCode as it stands.
     */
    val menuBaseUrl : String
    get() = dbSource.getFleetCode().orEmpty()

    /**
     * Asked of the socket client each time, never cached here.
     */
    val isSocketConnected : Boolean
        get() = socket.isConnected()

    fun disconnectSocket(){
        socket.disconnect()
    }

    fun connectSocket(url: String){
        // The early return keeps a second connect from being issued while a connection is up, so
        // calling this repeatedly is harmless.
        if(isSocketConnected)
            return
        // Each new connection gets a fresh SocketCallbacks.Listener along with the shared Gson for
        // parsing.
        socket.connect(url, gson, SocketCallbacks.Listener())
    }

    val socketStatusValue : SocketBase.Status
        get() = socket.getStatus()

    /**
     * Socket events are named by strings that must match the server, and Any::class.java leaves
     * the reply untyped for the caller.
     */
    suspend fun updateDeviceToken(data: JSONObject) = socket.request("updateDeviceToken", data, Any::class.java)

    suspend fun changePassword(dataJson: JSONObject): ChangePasswordResponse = socket.request("changePassword", dataJson,ChangePasswordResponse::class.java)

    suspend fun request_change_payment_method(request: JSONObject) = socket.request("request_change_payment_method", request, Any::class.java)

    suspend fun getPosition(request: JSONObject) = socket.request("getPosition", request, Any::class.java)

    fun login(data: JSONObject, callback: ResponseData.Listener?){
        // The call returns at once on a new IO scope. The result reaches the caller only through
        // the callback and the bus. A signed-in reply is stored before either sees it, so what
        // the screens read next is what this login returned.
        CoroutineScope(Dispatchers.IO).launch {
            socket.login(data, object : ResponseData.Listener {
                override fun onResponse(data_: ResponseData) {
                    // The reply is stored only when returnCode is SIGNED_IN, together with the
                    // request data that produced it; other codes go straight to the callback with
                    // nothing saved.
                    if (data_.returnCode == ResponseData.SIGNED_IN) dbSource.saveLoginReply(data, data_)
                    // A null callback is allowed; the reply is then still stored on success but no
                    // caller is told.
                    callback?.onResponse(data_)
                }
            })
        }
    }

    suspend fun loadMessage(bookId: String): List<Message> {
        // The chat log is fetched over HTTP by booking id, with a token refresh and one retry on
        // "invalid_request".
        return retryIO {
            appApi.getChatLog( "$baseUrl/api/v3/logchat", bookId)
        }
    }

    suspend fun logout(data: JSONObject) = socket.request("logout", data, Any::class.java)

    suspend fun updateBDestination(data: JSONObject) = socket.request("updateBDestination", data, UpdateDestinationResponse::class.java)

    /**
     * Unlike most socket calls, this one takes its payload as a String rather than a JSONObject.
     */
    suspend fun setVehicle(data: String) = socket.request("setVehicle", data, SetVehicleResponse::class.java)

    suspend fun sendMailApp(data: JSONObject) = socket.request("sendMailApp", data, Any::class.java)

    suspend fun arriveBooking(data: JSONObject) = socket.request("arrive_booking", data, CountDownResponse::class.java)

    /**
     * cancel, complete, driver_cancel and getTokenMapProvider go through sendWithAck, while others
     * use request or send; the method chosen for each event is fixed here and callers cannot
     * change it.
     */
    suspend fun cancelTrip(data: JSONObject) = socket.sendWithAck("cancel", data, Any::class.java)

    suspend fun deny(data: JSONObject) = socket.send("deny", data, StatusResponse::class.java)

    suspend fun sos(data: JSONObject) = socket.request("sos", data, Any::class.java)

    suspend fun completeTrip(data: JSONObject) = socket.sendWithAck("complete", data, ResponseHolder::class.java)

    suspend fun noShowCountDown(data: JSONObject) = socket.request("noShowCountDown", data, CountDownResponse::class.java)

    suspend fun startTrip(data: JSONObject) = socket.request("startTrip", data, StatusResponse::class.java)

    /**
     * Sends a JSONArray rather than a JSONObject under the event "f1".
     */
    suspend fun submitJsonArray(data: JSONArray) = socket.send("f1", data, Any::class.java)

    suspend fun noShow(data: JSONObject) = socket.request("noShow", data, NoShowResponse::class.java)

    suspend fun joinQueue(data: JSONObject) = socket.request("joinQueue", data, ForceQueueModel::class.java)

    suspend fun leaveQueue(data: JSONObject) = socket.request("leaveQueue", data, LeaveQueueResponse::class.java)

    /**
     * Chat is the only event sent through sendChat, and the reply is parsed as a Message.
     */
    suspend fun chat(data: JSONObject) = socket.sendChat("chat", data, Message::class.java)

    suspend fun getFlightInfo(data: JSONObject) = socket.request("getFlightInfo", data, FlightInfo::class.java)

    suspend fun getEarning(query: HashMap<String, Any>) = retryIO {
        appApi.getEarning("$reportBaseUrl/api/v1/report/driver-earning", query)
    }

    suspend fun getSosPhoneNumber(data: JSONObject) = socket.request("getSOSPhoneNumber", data, SOSNumberResponse::class.java)

    suspend fun driverCancel(data: JSONObject) = socket.sendWithAck("driver_cancel", data, StatusResponse::class.java)

    suspend fun createCreditToken(data: JSONObject) = socket.request("createCreditToken", data, ApiResponse2::class.java)

    suspend fun topupDriverBalance(data: JSONObject) = socket.request("topupDriverBalance", data, TopupBalanceResponse::class.java)

    suspend fun checkDriverBalance(data: JSONObject) = socket.send("checkDriverBalance", data, DriverBalanceCheck::class.java)

    /**
     * The anonymous TypeToken subclass keeps the List<Car> argument at runtime, which a plain
     * Class cannot express because of erasure; the other list and TripReservations calls use the
     * same pattern.
     */
    suspend fun getCars(data: JSONObject): List<Car> = socket.request("getCars", data, object : TypeToken<List<Car>>() {}.type)

    suspend fun getTokenMapProvider(data: JSONObject) = socket.sendWithAck("getTokenMapProvider", data, TokenMapConfig::class.java)

    suspend fun getMyTrips(data: JSONObject): TripReservations = socket.request("getMyTrips", data, object : TypeToken<TripReservations>() {}.type)

    suspend fun getDocuments(data: JSONObject): ArrayList<Document> = socket.request("get_documents", data, object : TypeToken<ArrayList<Document>>() {}.type)

    suspend fun getListQueue(data: JSONObject): ArrayList<QueueItem> = socket.request("getListQueue", data, object : TypeToken<ArrayList<QueueItem>>() {}.type)

    suspend fun deleteListCreditToken(data: JSONObject) = socket.request("deleteListCreditToken", data, DeleteResponse::class.java)

    suspend fun getClientSecret(query: HashMap<String, Any>) = retryIO {
        appApi.getClientSecret( "$baseUrl/api/v3/payment/get_client_secret", query)
    }

    suspend fun getSettingMarketPlace(query: HashMap<String, Any>) = retryIO {
        appApi.getMarketPlaceSetting( "$baseUrl/api/v3/marketplace/filter_setting", query)
    }

    suspend fun getBookingMarketPlace(query: HashMap<String, Any>) = retryIO {
        appApi.getMarketPlaceBookings( "$baseUrl/api/v3/marketplace/get_bookings", query)
    }

    suspend fun drop(data: JSONObject) = socket.request("drop", data, ResponseHolder::class.java)

    suspend fun getCashWalletHistory(query: HashMap<String, Any>): TransactionHistoryResponse = retryIO {
        appApi.getTransactionHistory( "$reportBaseUrl/api/v1/report/transaction-history", query)
    }

    suspend fun pickup(data: JSONObject) :PickupResponse = socket.request("pickup", data, PickupResponse::class.java)

    suspend fun ticketDetail(data: JSONObject) = socket.request("ticketDetail", data, ResponseHolder::class.java)

    suspend fun getReceipt(query: HashMap<String, Any>) = retryIO {
        appApi.getTicketsByStatus( "$reportBaseUrl/api/v1/report/list-tickets-by-driver-and-status", query)
    }

    suspend fun getReport(query: HashMap<String, Any>) = retryIO {
        appApi.getTickets( "$reportBaseUrl/api/v1/report/list-tickets-by-driver", query)
    }

    suspend fun dropExtraDestination(data: JSONObject): DropExtraResponse = socket.request("dropExtraDestination", data, DropExtraResponse::class.java)

    suspend fun getReportSettlement(query: HashMap<String, Any>) = retryIO {
        appApi.getReportSettlement( "$reportBaseUrl/api/v1/report/get-report-settlement", query)
    }

    suspend fun getSettlementReport(query: HashMap<String, Any>) = retryIO {
        appApi.getSettlementHistory( "$reportBaseUrl/api/v1/report/get-settlement-history", query)
    }

    /**
     * Uploads the multipart image to the face-mask check endpoint, and the same part is sent again
     * if the call is retried.
     */
    suspend fun verifyFaceMask(data: MultipartBody.Part) = retryIO {
       appApi.checkFaceMask("$baseUrl/api/v3/setting/check_facemask", data)
    }

    suspend fun editProfile(data: JSONObject) = socket.request("editProfile", data, ApiResponse::class.java)

    suspend fun received(data:JSONObject) = socket.send("received", data, Any::class.java)

    suspend fun readInbox(data:JSONObject) = socket.send("readInbox", data, Any::class.java)

    suspend fun getListCard(data: JSONObject): PaymentListResponse = socket.request("getListCard", data, PaymentListResponse::class.java)

    suspend fun deleteListInbox(data:JSONObject) = socket.request("deleteListInbox", data, Any::class.java)

    suspend fun getListInbox(query: HashMap<String, Any>): InboxListResponse = retryIO {
        appApi.getInbox( "$reportBaseUrl/api/v1/report/get-inbox-app", query)
    }

    suspend fun getInboxUnread(query: HashMap<String, Any>): InboxUnreadResponse = retryIO {
        appApi.getInboxNotification( "$reportBaseUrl/api/v1/report/inbox-notification", query)
    }

    suspend fun getInboxDetail(inboxContentId: String): InboxItem = retryIO {
        appApi.getInboxContent( "$reportBaseUrl/api/v1/object/InboxContent/$inboxContentId")
    }

    suspend fun getListTransactionHistory(query: HashMap<String, Any>) = retryIO {
        appApi.getDepositHistory( "$reportBaseUrl/api/v1/report/driver-deposit-mobile", query)
    }

    suspend fun deliveryCollect(data: JSONObject): DeliveryResponse = socket.request("delivery_collect", data, DeliveryResponse::class.java)

    suspend fun deliveryComplete(data: JSONObject): DeliveryCompleteResponse = socket.request("delivery_complete", data, DeliveryCompleteResponse::class.java)

    suspend fun deliveryDeliver(data: JSONObject): DeliveryResponse = socket.request("delivery_deliver", data, DeliveryResponse::class.java)

    suspend fun pushLanguage(query: HashMap<String, Any>): Any? = retryIO {
        appApi.updateLanguage( "$baseUrl/api/v3/setting/update_language", query)
    }

    suspend fun trackNotify(query: HashMap<String, Any>) = retryIO {
        appApi.trackNotification( "$baseUrl/api/notification_tracking", query)
    }

    suspend fun cabHailing(data: JSONObject): Booking2 = socket.request("cabHailing", data, Booking2::class.java)

    suspend fun referUser(data: JSONObject): ReferUserResponse {
        // Connects first to the socket server from the store; if a connection is already up,
        // connectSocket returns at once and the request goes out on it.
        connectSocket(dbSource.getSocketServer().orEmpty())
        // Uses requestNow, unlike the other socket calls, right after the connect attempt.
        return socket.requestNow("refer_user", data, ReferUserResponse::class.java)
    }

    suspend fun addContact(query: HashMap<String, Any>) = retryIO {
        appApi.addContact( "$baseUrl/api/v3/emergency/add_contact", query)
    }

    suspend fun getContacts() = retryIO {
        appApi.getContacts( "$baseUrl/api/v3/emergency/get_contacts")
    }

    suspend fun getCustomerByPhone(query: HashMap<String, Any>) = retryIO {
        appApi.getCustomerByPhone( "$baseUrl/api/v3/get_customer_by_phone", query)
    }

    suspend fun sendSms(query: HashMap<String, Any>) = retryIO {
        appApi.sendSms( "$baseUrl/api/v3/emergency/send_sms", query)
    }

    suspend fun removeContact(query: HashMap<String, Any>) = retryIO {
        appApi.removeContact( "$baseUrl/api/v3/emergency/remove_contact", query)
    }

    suspend fun updateContact(query: HashMap<String, Any>) = retryIO {
        appApi.updateContact( "$baseUrl/api/v3/emergency/update_contact", query)
    }

    suspend fun getHeatMapsLocation(query: HashMap<String, Any>) = retryIO {
        appApi.getHeatMap( "$baseUrl/api/v3/heatmap_advance", query)
    }

    suspend fun getFleetInfo(data: JSONObject) = socket.request("getFleetInfo", data, DestinationInfoResponse::class.java)

    suspend fun getReferralReport(query: HashMap<String, Any>) = retryIO {
        appApi.getReferralEarning( "$reportBaseUrl/api/v1/report/referral-earning", query)
    }

    suspend fun getReferralHistoryNew(query: HashMap<String, Any>) = retryIO {
        appApi.getReferralHistory( "$reportBaseUrl/api/v1/report/app-referral-history", query)
    }

    suspend fun editReferralCode(query: HashMap<String, Any>) = retryIO {
        appApi.editReferralCode( "$baseUrl/api/v3/referral/edit_code", query)
    }

    suspend fun getBanners() = retryIO {
        appApi.getBannerAds( "$baseUrl/api/v3/setting/get_banner_ads")
    }

    /**
     * The base address comes from the caller rather than baseUrl, so this works against a server
     * other than the stored one.
     */
    suspend fun updateKeyReferralEdited(query: HashMap<String, Any>, url: String) = retryIO {
        appApi.updateReferralEdited( "$url/api/v3/referral/edited_code", query)
    }

    suspend fun withdraw(query: HashMap<String, Any>): WithdrawResult = retryIO {
        appApi.requestWithdrawal( "$baseUrl/api/v3/withdrawal_request", query)
    }

    suspend fun updateBankingInfo(query: HashMap<String, Any>) = retryIO {
        appApi.updateBankProfile( "$baseUrl/api/v3/update_bank_profile", query)
    }

    suspend fun checkBankingStatus(query: HashMap<String, Any>) = retryIO {
        appApi.checkAchToken( "$baseUrl/api/v3/check_stripe_ACHToken", query)
    }

    /**
     * Not wrapped in retryIO, so an HttpException reaches the caller as it is, with no token
     * refresh; resetPassword, getLogLevel and getDefaultValueTopup behave the same way.
     */
    suspend fun removeBankProfile(query: HashMap<String, Any>) = appApi.removeBankProfile("$baseUrl/api/v3/remove_bank_profile", query)

    suspend fun getWalletBalance(query: HashMap<String, Any>) = retryIO {
        appApi.getWalletInfo( "$baseUrl/api/v3/get_wallet_info", query)
    }

    suspend fun uploadDocumentStripe(query: HashMap<String, Any>) = retryIO {
        appApi.getGatewayFileId( "$baseUrl/api/v3/gateway_file_id", query)
    }

    suspend fun topUpForPax(query: HashMap<String, Any>) = retryIO {
        appApi.topUpPax( "$baseUrl/api/v3/driver_topup_pax", query)
    }

    suspend fun topUpGCash(query: HashMap<String, Any>) = retryIO {
        appApi.topUpByWallet( "$baseUrl/api/v3/topup_by_wallet", query)
    }

    suspend fun getMenu(menuId: String, countryCode: String): MenuItemsResponse {
        return retryIO {
            // Built inside the retried block, so a retry reads the store again; with a stored
            // value "abc" the header becomes "Token abc".
            val header = String.format("Token %s", dbSource.getLoginLanguage())
            // The menu language comes from the shared LocaleRegistry instance, not from the store.
            val menuLanguage = LocaleRegistry.instance.getLocaleKey()
            menuApi.getMenu(url = "$menuBaseUrl/menu/$menuId", countryCode = countryCode, token = header, language = menuLanguage)
        }
    }

    suspend fun getMenuDetail(query: HashMap<String, Any>): MenuDetail {
        return retryIO {
            val header = String.format("Token %s", dbSource.getLoginLanguage())
            val menuLanguage = LocaleRegistry.instance.getLocaleKey()
            menuApi.getMenuItems(url = "$menuBaseUrl/item/get_items_output_data", query = query, token = header, language = menuLanguage)
        }
    }

    /**
     * bookIn and bookOff send an empty JSONObject and parse the reply as an Int.
     */
    suspend fun bookIn() = socket.request("bookIn", JSONObject(), Int::class.java)

    suspend fun bookOff() = socket.request("bookOff", JSONObject(), Int::class.java)

    /**
     * Adds to the caller's map in place, so entries put here stay in that map after the call; with
     * no stored driver the map is sent as given, which is empty when refreshToken calls this.
     */
    suspend fun fetchToken(query: HashMap<String, Any>): TokenResponse {
        dbSource.getDriverInfo()?.let { driver ->
            val imei = driver.imei
            dbSource.getLoginType().let { loginType ->
                if(loginType == 1){
                    query.put("username", driver.userName.orEmpty())
                    query.put("password", driver.password.orEmpty())
                    query.put("grant_type", "password")
                }else{
                    // The phone entry is a nested map of number and country, added only when the
                    // driver has a phoneFormat; otherwise the device-token request carries no
                    // phone.
                    driver.phoneFormat?.let { phoneFormat ->
                        val phone = HashMap<String, Any?>()
                        phone.put("number", phoneFormat.number)
                        phone.put("country", phoneFormat.country)
                        query.put("phone", phone)
                    }
                    query.put("grant_type", "device_token")
                }
            }
            // Set for both login types, from the stored imei or an empty string.
            query.put("device_token", imei.orEmpty())
            // Hands the same map, with the stored allowed numbers and the fleet id, to
            // ApiRequests.addClientCredentials before sending.
            ApiRequests.addClientCredentials(dbSource.getAllowedNumbers(), driver.fleetId, query)
        }
        // Called without retryIO, so a failure here reaches refreshToken's catch instead of
        // starting another refresh.
        return appApi.getToken("$baseUrl/oauth/app/token", query)
    }

    fun refreshToken() {
        // While a refresh is running, a second caller returns at once; both then join the same
        // refreshJob in retryIO, so two requests failing together cause one token call.
        if(refreshJob?.isActive == true) return
        refreshJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                val token = fetchToken(HashMap())
                // The token is serialized to JSON and handed to addAddition; the retried request
                // in retryIO runs after this store write.
                dbSource.addAddition(Gson().toJson(token))
            } catch (e: Exception) {
                // A failed refresh leaves the stored token; the retry then fails as the first call did.
            }
        }
    }

    suspend fun resetPassword(query: HashMap<String, Any>) = appApi.resetPassword("$baseUrl/api/v2/resetPassword", query)

    suspend fun getLogLevel(arg: String) = appApi.getLogLevel("$baseUrl/api/log_level", arg)

    suspend fun checkFleetCode(url: String, query: String): FleetCheck {
        // The fleet id travels under the key "fleetId" to the info endpoint at the url the caller
        // passes, not at baseUrl.
        val q = HashMap<String, Any>()
        q.put("fleetId", query)
        val info = appApi.getFleetInfo(url = "$url/api/fleet/info", query = q)
        // Registration details, including the url used, are saved only on returnCode 200; the
        // reply is returned either way so the caller can handle other codes.
        if (info.returnCode == 200){
            dbSource.saveFleetRegistration(query, info.isPassword, info.isSmsVerifyDriver, info.regBy, info.isActive, url, info.country, info.countryCode, info.isShowSignUpLink, info.termAndPolicy, info.fleetToken, info.signUpModule)
        }
        return info
    }

    suspend fun getAboutSetting(query: HashMap<String, Any>) = retryIO {
        appApi.getAboutContent( "$baseUrl/api/v3/about/get_content", query)
    }

    suspend fun getBook(query: HashMap<String, Any>) = retryIO {
        appApi.getBookingInfo( "$baseUrl/api/v3/booking/get_info", query)
    }

    suspend fun acceptBooking(query: HashMap<String, Any>) = retryIO {
        appApi.acceptMarketPlaceBooking( "$baseUrl/api/v3/marketplace/accept_booking", query)
    }

    /**
     * The flag picks the endpoint, not acceptance versus refusal: true calls accept_pre and false
     * calls accept.
     */
    suspend fun acceptJob(query: HashMap<String, Any>, accept: Boolean): AcceptResponse = if(accept){
        retryIO {
            appApi.acceptPreBooking( "$baseUrl/api/v3/booking/accept_pre", query)
        }
    }else{
        retryIO {
            appApi.acceptBooking( "$baseUrl/api/v3/booking/accept", query)
        }
    }

    /**
     * Same choice over the socket: true sends "acceptPre" and false sends "accept".
     */
    suspend fun acceptJobAsync(query: JSONObject, accept: Boolean): AcceptResponse = if(accept){
        socket.request("acceptPre", query, AcceptResponse::class.java)
    }else{
        socket.request("accept", query, AcceptResponse::class.java)
    }

    /**
     * The server base is passed in, and fleetId, promo and code go to AppApi in that order.
     */
    suspend fun getReferralCodeUrl(fleetId: String, promo: String, code: String, server: String) = retryIO {
        appApi.getReferralSocial( "$server/api/setting/referral_social", fleetId, promo, code)
    }

    suspend fun getBookingsFinished(driverId: String) = retryIO {
        appApi.getFinishedTrips( "$baseUrl/api/v3/intercity/finishedtrips/$driverId")
    }

    suspend fun checkIntercity() = retryIO {
        // Always asks for notifications with the fixed filter "all".
        appApi.getIntercityNotifications( "$baseUrl/api/v3/intercity/notifications", "all")
    }

    suspend fun checkIntercityInList() : IntercityNotifications = retryIO {
        appApi.getRouteNotifications("$baseUrl/api/v3/intercity/route-notifications")
    }

    suspend fun getIntercityZoneName(geo: String) = retryIO {
        appApi.getZoneByGeo( "$baseUrl/api/v3/intercity/getzonebygeo", geo)
    }

    suspend fun offerTrip(query: HashMap<String, Any>) = retryIO {
        appApi.offerTrip( "$baseUrl/api/v3/intercity/trips", query)
    }

    suspend fun acceptTrip(query: HashMap<String, Any>) = retryIO {
        appApi.acceptTrip( "$baseUrl/api/v3/intercity/accept_trip", query)
    }

    suspend fun checkRequiredFields(query: HashMap<String, Any>) = retryIO {
        appApi.getRequiredFields( "$baseUrl/api/v2/get_required_fields", query)
    }

    suspend fun searchRoute(departure: String, arrival: String) = retryIO {
        // The route type is fixed to "preferred", so callers supply only departure and arrival.
        appApi.searchRoutes( "$baseUrl/api/v3/intercity/search-routes", departure, arrival, "preferred")
    }

    suspend fun getListRoute(zoneId: Int, routeType:String) = retryIO {
        appApi.getRoutes( "$baseUrl/api/v3/intercity/routes", zoneId, routeType)
    }

    /**
     * The parameters arrive as page, limit, routeID, zoneID but are passed on as routeID, zoneID,
     * page, limit, matching what AppApi.getTrips takes.
     */
    suspend fun getListTripsOfRoute(page: Int,limit: Int, routeID: String, zoneID: Int) = retryIO {
        appApi.getTrips( "$baseUrl/api/v3/intercity/trips", routeID, zoneID, page, limit)
    }

    suspend fun getRouteDetail(routeId: String, routeNumber: Int, serviceType: String) = retryIO {
       appApi.getRouteDetail( "$baseUrl/api/v3/intercity/routes/$routeId", routeNumber , serviceType)
    }

    suspend fun cancelTripIntercity(data: JSONObject) = socket.request("cancelTripIntercity", data, CancelTripIntercityResponse::class.java)

    suspend fun startTripIntercity(data: JSONObject) = socket.request("startTripIntercity", data, StartTripIntercityResponse::class.java)

    suspend fun getTripDetail(tripId: String) = retryIO {
        appApi.getTripDetail( "$baseUrl/api/v3/intercity/trips/$tripId")
    }

    /**
     * The chat upload passes description before the file part, and the delivery upload below
     * passes the file part first, each following its AppApi method.
     */
    suspend fun uploadImageChat(filePart: MultipartBody.Part, description: RequestBody) = retryIO {
        appApi.uploadChatImage( "$baseUrl/api/v3/chat/upload", description, filePart)
    }

    suspend fun uploadDeliveryImage(filePart: MultipartBody.Part, description: RequestBody) = retryIO {
        appApi.uploadDeliveryImage( "$baseUrl/api/v3/delivery/upload", filePart, description)
    }

    /**
     * The JsonElement log is sent as it is, with no conversion here.
     */
    suspend fun sendTrackOnline(log: JsonElement) = retryIO {
        appApi.trackDistanceTime( "$baseUrl/api/v3/tracking/distance_time", log)
    }

    suspend fun updateDriverLocation(query: HashMap<String, Any>) = retryIO {
        // Location goes to the HTTP path ending in f1, apart from the socket event of the same
        // name used by submitJsonArray.
        appApi.updateLocation( "$baseUrl/api/location/f1", query)
    }

    suspend fun getDefaultValueTopup(fleetId: String) = appApi.getDefaultTopupValue("$baseUrl/api/setting/default_value_topup", fleetId)

    suspend fun getFaceMaskAuthSetting(query: HashMap<String, Any>) = retryIO {
        appApi.getFaceMaskSetting("$baseUrl/api/v3/setting/facemask", query)
    }

    // Retries the call once after refreshing the token when the server answers "invalid_request".
    suspend fun <T> retryIO(
        block: suspend () -> T
    ): T {
        // Only HttpException is caught; any other exception from the block reaches the caller
        // unchanged.
        try {
            return block()
        }catch (e: HttpException){
            // ApiException.from decides whether the HTTP error is one this code knows; when it is
            // not an ApiException, the original HttpException is thrown again.
            when(val exception = ApiException.from(e)){
                is ApiException -> {
                    // Only the error string "invalid_request" triggers a refresh; any other
                    // ApiException goes to the caller without a retry.
                    if(exception.error == "invalid_request"){
                        refreshToken()
                        // refreshToken() only launches the refresh and returns at once, so the
                        // running refresh is joined here. The retry runs once it has finished,
                        // whether or not it saved a new token.
                        refreshJob?.join()
                        // The second attempt is not guarded, so if it fails the raw exception goes
                        // to the caller and there is never a third try.
                        return block()
                    }else{
                        // What the caller sees is the converted ApiException, not the
                        // HttpException, so callers catch that type to read the error field.
                        throw exception
                    }
                }
                else -> throw e
            }
        }
    }
}
