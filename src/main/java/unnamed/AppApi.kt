/*
 * Declares the dispatch server's REST calls as Retrofit suspend functions, which
 * ApiRequests.appApi turns into a client whose TokenInterceptor adds the stored Bearer token to
 * any call without its own Authorization header. Each call carries @Url, so the placeholder base
 * URL is never used. Every call except trackDistanceTime throws Retrofit's HttpException on a
 * non-2xx reply, and ApiException.from reads the server's error body from that exception. Network
 * failures come out of the suspend call as exceptions, so callers wrap these calls in try/catch.
 */
package unnamed

import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The dispatch server's REST calls. Every call takes its full URL (the stored dispatch, report or fleet-check
 * server plus the path); reads are GET with query parameters, changes POST with a JSON body. A reply the app
 * does not read into a model of its own comes as its JSON.
 */
interface AppApi {
    /**
     * The body is the map that ApiRequests.addClientCredentials fills with client_id, an optional
     * client_secret and fleetId. If a token is already stored, the interceptor still adds it.
     */
    @POST
    suspend fun getToken(@Url url: String, @Body query: HashMap<String, Any>): TokenResponse

    @GET
    suspend fun getFleetInfo(@Url url: String, @QueryMap query: HashMap<String, Any>): FleetCheck

    /**
     * The fleet id is the only query parameter. An empty string is still sent, as fleetId=.
     */
    @GET
    suspend fun getLogLevel(@Url url: String, @Query("fleetId") fleetId: String): LogLevelResponse

    @POST
    suspend fun resetPassword(@Url url: String, @Body query: HashMap<String, Any>): BaseResponse

    /**
     * The JSON array of the reply is decoded directly into the list, with no envelope object
     * around it.
     */
    @GET
    suspend fun getChatLog(@Url url: String, @Query("bookId") bookId: String): List<Message>

    @POST
    suspend fun getEarning(@Url url: String, @Body query: HashMap<String, Any>): EarningResponse

    @POST
    suspend fun getTransactionHistory(@Url url: String, @Body query: HashMap<String, Any>): TransactionHistoryResponse

    /**
     * The reply is left as raw JSON, so the caller decides which model to read it into.
     */
    @POST
    suspend fun getTicketsByStatus(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun getTickets(@Url url: String, @Body query: HashMap<String, Any>): ReportResponse

    @POST
    suspend fun getReportSettlement(@Url url: String, @Body query: HashMap<String, Any>): ReportSettlementResponse

    @POST
    suspend fun getSettlementHistory(@Url url: String, @Body query: HashMap<String, Any>): SettlementReportResponse

    @POST
    suspend fun getInbox(@Url url: String, @Body query: HashMap<String, Any>): InboxListResponse

    @POST
    suspend fun getInboxNotification(@Url url: String, @Body query: HashMap<String, Any>): InboxUnreadResponse

    /**
     * This GET sends no parameters, so whatever identifies the message has to be inside url.
     */
    @GET
    suspend fun getInboxContent(@Url url: String): InboxItem

    @POST
    suspend fun getDepositHistory(@Url url: String, @Body query: HashMap<String, Any>): TransactionHistoryResponse

    @POST
    suspend fun getReferralEarning(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun getReferralHistory(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun getClientSecret(@Url url: String, @Body query: HashMap<String, Any>): ClientSecretResponse

    @POST
    suspend fun getMarketPlaceSetting(@Url url: String, @Body query: HashMap<String, Any>): MarketPlaceSetting

    @POST
    suspend fun getMarketPlaceBookings(@Url url: String, @Body query: HashMap<String, Any>): MarketPlaceResponse

    @POST
    suspend fun acceptMarketPlaceBooking(@Url url: String, @Body query: HashMap<String, Any>): AcceptResponse

    /**
     * The single part carries its own form name and file name, which the caller sets when it
     * builds the MultipartBody.Part.
     */
    @Multipart
    @POST
    suspend fun checkFaceMask(@Url url: String, @Part file: MultipartBody.Part): RegionsResponse

    @POST
    suspend fun getFaceMaskSetting(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun updateLanguage(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    /**
     * The banners are decoded from a bare JSON array. The call sends no parameters besides what is
     * in url.
     */
    @GET
    suspend fun getBannerAds(@Url url: String): List<Banner>

    @POST
    suspend fun trackNotification(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun addContact(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @GET
    suspend fun getContacts(@Url url: String): JsonElement

    @POST
    suspend fun sendSms(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun removeContact(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun updateContact(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun getCustomerByPhone(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun getHeatMap(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun editReferralCode(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun updateReferralEdited(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    /**
     * All three values are non-null, so each one is always sent, even when it is empty (for
     * example promo=).
     */
    @GET
    suspend fun getReferralSocial(
        @Url url: String,
        @Query("fleetId") fleetId: String,
        @Query("promo") promo: String,
        @Query("code") code: String
    ): JsonElement

    /**
     * The withdrawal request is a POST with a JSON body and is decoded into WithdrawResult.
     */
    @POST
    suspend fun requestWithdrawal(@Url url: String, @Body query: HashMap<String, Any>): WithdrawResult

    @POST
    suspend fun updateBankProfile(@Url url: String, @Body query: HashMap<String, Any>): BankingInfoResponse

    @POST
    suspend fun checkAchToken(@Url url: String, @Body query: HashMap<String, Any>): BankingStatusResponse

    @POST
    suspend fun removeBankProfile(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun getWalletInfo(@Url url: String, @Body query: HashMap<String, Any>): WalletBalanceResponse

    @POST
    suspend fun getGatewayFileId(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun topUpPax(@Url url: String, @Body query: HashMap<String, Any>): TopUpResponse

    @POST
    suspend fun topUpByWallet(@Url url: String, @Body query: HashMap<String, Any>): TopUpGCashResponse

    /**
     * The fleet id is the only parameter. The reply is decoded into TopUpDefaultResponse.
     */
    @GET
    suspend fun getDefaultTopupValue(@Url url: String, @Query("fleetId") fleetId: String): TopUpDefaultResponse

    @POST
    suspend fun getAboutContent(@Url url: String, @Body query: HashMap<String, Any>): AboutSettingResponse

    @POST
    suspend fun getBookingInfo(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    @POST
    suspend fun acceptPreBooking(@Url url: String, @Body query: HashMap<String, Any>): AcceptResponse

    @POST
    suspend fun acceptBooking(@Url url: String, @Body query: HashMap<String, Any>): AcceptResponse

    @GET
    suspend fun getFinishedTrips(@Url url: String): JsonElement

    @GET
    suspend fun getIntercityNotifications(@Url url: String, @Query("type") type: String): JsonElement

    @GET
    suspend fun getRouteNotifications(@Url url: String): IntercityNotifications

    /**
     * The geo string is sent exactly as the caller formats it. Retrofit only URL-encodes it.
     */
    @GET
    suspend fun getZoneByGeo(@Url url: String, @Query("geo") geo: String): ZoneNameResponse

    @POST
    suspend fun offerTrip(@Url url: String, @Body query: HashMap<String, Any>): OfferTripResponse

    /**
     * The Int values are sent as decimal strings, so page 2 with limit 20 adds page=2&limit=20
     * next to routeId and zoneId.
     */
    @GET
    suspend fun getTrips(
        @Url url: String,
        @Query("routeId") routeId: String,
        @Query("zoneId") zoneId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): List<Trip>

    @POST
    suspend fun acceptTrip(@Url url: String, @Body query: HashMap<String, Any>): Trip

    /**
     * departure, arrival and type are required query values. The matching routes come back as raw
     * JSON.
     */
    @GET
    suspend fun searchRoutes(
        @Url url: String,
        @Query("departure") departure: String,
        @Query("arrival") arrival: String,
        @Query("type") type: String
    ): JsonElement

    /**
     * zoneId is sent as a number and routeType as text. The reply stays raw JSON.
     */
    @GET
    suspend fun getRoutes(@Url url: String, @Query("zoneId") zoneId: Int, @Query("routeType") routeType: String): JsonElement

    @GET
    suspend fun getRouteDetail(
        @Url url: String,
        @Query("routeNumber") routeNumber: Int,
        @Query("serviceType") serviceType: String
    ): JsonElement

    /**
     * The trip is identified only through url, and the reply is decoded straight into Trip.
     */
    @GET
    suspend fun getTripDetail(@Url url: String): Trip

    @POST
    suspend fun getRequiredFields(@Url url: String, @Body query: HashMap<String, Any>): RequiredFieldsResponse

    /**
     * Retrofit writes parts in parameter order, so here the description part comes before the
     * file, the reverse of uploadDeliveryImage.
     */
    @Multipart
    @POST
    suspend fun uploadChatImage(
        @Url url: String,
        @Part("description") description: RequestBody,
        @Part file: MultipartBody.Part
    ): JsonElement

    /**
     * The file part comes first here, and the reply is read as a JSON array of strings.
     */
    @Multipart
    @POST
    suspend fun uploadDeliveryImage(
        @Url url: String,
        @Part file: MultipartBody.Part,
        @Part("description") description: RequestBody
    ): List<String>

    /**
     * Because the return type is Response<Void>, a non-2xx reply does not throw, and the caller
     * has to check isSuccessful. No body is decoded.
     */
    @POST
    suspend fun trackDistanceTime(@Url url: String, @Body log: JsonElement): Response<Void>

    /**
     * The location update is posted as a JSON body. Its reply is kept as raw JSON.
     */
    @POST
    suspend fun updateLocation(@Url url: String, @Body query: HashMap<String, Any>): JsonElement

    /** The credit wallet's history as the credit screen lists it (entries typed by number). */
    @POST
    suspend fun getDepositList(@Url url: String, @Body query: HashMap<String, Any>): TransactionHistoryResponse2
}
