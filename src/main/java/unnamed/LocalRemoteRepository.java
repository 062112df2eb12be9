/*
 * Combines a persistent local store with a remote data source behind one injected object, and
 * passes each call straight through to one of the two. Reads and writes of cached driver, trip,
 * book, message and setting data go to the store. Network requests and socket control go to the
 * remote source. The two final fields are the only state, and the store itself is exposed through
 * getPersistentStore. Only login chains calls: it connects the socket to the stored socket server
 * before sending the login request. Continuation-taking methods follow the Kotlin suspend
 * convention: they return either the result or the suspension marker given by the remote source.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The injector shares one instance within its scope, so every caller works against the same store
 * and the same remote source, including its socket and current book id.
 */
@Singleton
public final class LocalRemoteRepository implements BookRepository {
    /**
     * Backs every local read and write in this class; getPersistentStore hands out this same
     * reference, so writes made through it are seen by this repository's getters.
     */
    public final DriverPersistentStore localDataSource;
    /**
     * Backs every network request and the socket; setCurrentBookId and subscribeToBooking both
     * write its book id, so the last call of either one decides it.
     */
    public final RemoteDataSource remoteDataSource;

    /**
     * Both sources are required; each is checked for null before either field is set, so a null
     * argument throws and no instance is created.
     */
    @Inject
    public LocalRemoteRepository(DriverPersistentStore localDataSource, RemoteDataSource remoteDataSource) {
        Intrinsics.checkNotNullParameter(localDataSource, "localDataSource");
        Intrinsics.checkNotNullParameter(remoteDataSource, "remoteDataSource");
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
    }

    /**
     * Read from local storage only, so no network request is made and a value is returned even
     * while offline.
     */
    @Override
    public String getAuthToken() {
        return this.localDataSource.getAccessToken();
    }

    /**
     * Forwards to the remote cabHailing call with the continuation unchanged, so the return value
     * is the remote source's result or suspension marker.
     */
    public Object createBooking(JSONObject params, Continuation<? super Booking2> continuation) {
        return this.remoteDataSource.cabHailing(params, continuation);
    }

    /**
     * The array comes from the store as is; this class copies nothing.
     */
    public String[] getTokenProviders() {
        return this.localDataSource.getTokenProviders();
    }

    public Double getRateValue() {
        return this.localDataSource.getRateValue();
    }

    public boolean isRewardEnabled() {
        return this.localDataSource.isRewardEnabled();
    }

    /**
     * Messages are fetched remotely by id through loadMessage; cached messages for a book are read
     * through getMessages instead.
     */
    public Object getChatHistory(String id, Continuation<? super List<Message>> continuation) {
        return this.remoteDataSource.loadMessage(id, continuation);
    }


    /**
     * Returns the locally stored books only; nothing is fetched.
     */
    @Override
    public List<Booking2> getBooks() {
        return this.localDataSource.getBooks();
    }

    /**
     * A null tripId throws here, before the store is touched.
     */
    public void deleteBooksForTrip(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        this.localDataSource.deleteBooksForTrip(tripId);
    }

    /**
     * Each remote method below passes its params object and continuation through without reading
     * or changing them.
     */
    public Object pickup(JSONObject params, Continuation<? super PickupResponse> continuation) {
        return this.remoteDataSource.pickup(params, continuation);
    }

    /** The REST base URL the last login gave; [secure] is not used, the stored URL names its scheme. */
    public String getBaseUrl(boolean secure) {
        // Returns the same store value as getServerKey, whatever the flag.
        return this.localDataSource.getServerKey();
    }

    /**
     * This call and several others take a HashMap of params rather than a JSONObject; the map is
     * forwarded as is.
     */
    public Object topUpForPax(HashMap<String, Object> params, Continuation<? super TopUpResponse> continuation) {
        return this.remoteDataSource.topUpForPax(params, continuation);
    }

    public Object getInboxDetail(String id, Continuation<? super InboxItem> continuation) {
        return this.remoteDataSource.getInboxDetail(id, continuation);
    }

    /**
     * Clears the stored login state; clearDriverSession makes the same store call.
     */
    public void clearLoginState() {
        this.localDataSource.clearLoginState();
    }

    /**
     * Delegates to the store's clearCache; other local data is cleared by clearBookData,
     * clearSettings and clearAllData.
     */
    @Override
    public void clearCache() {
        this.localDataSource.clearCache();
    }

    public Object deliveryComplete(JSONObject params, Continuation<? super DeliveryCompleteResponse> continuation) {
        return this.remoteDataSource.deliveryComplete(params, continuation);
    }

    /**
     * Returns the locally cached general settings; nothing is requested from the server.
     */
    public FleetInfo.GeneralSetting getGeneralSetting() {
        return this.localDataSource.getGeneralSetting();
    }

    /**
     * Reads the stored server name; getUsername reads this same value.
     */
    public String getServerName() {
        return this.localDataSource.getServerName();
    }


    /**
     * A null queries object throws before the socket is touched. If getSocketServer returns null,
     * connectSocket's check throws and the login request is never sent.
     */
    public void login(JSONObject queries, ResponseData.Callback callback) {
        Intrinsics.checkNotNullParameter(queries, "queries");
        // The socket is pointed at the stored server before the login request goes out.
        connectSocket(getSocketServer());
        // Callback-based rather than suspending: this method returns once the request is handed
        // off, and the result reaches the caller through callback.
        this.remoteDataSource.login(queries, callback);
    }

    /**
     * A null list throws; the stored zones are read back with getZones.
     */
    public void saveZones(ArrayList<String> zones) {
        Intrinsics.checkNotNullParameter(zones, "zones");
        this.localDataSource.saveZones(zones);
    }

    /**
     * Receipts are stored locally and read back by book id through getReceipt.
     */
    @Override
    public void saveReceipt(Booking receipt) {
        Intrinsics.checkNotNullParameter(receipt, "receipt");
        this.localDataSource.saveReceipt(receipt);
    }

    /**
     * Delegates to the store's clearBooks; trips, messages and settings are not cleared by this
     * call.
     */
    public void clearBookData() {
        this.localDataSource.clearBooks();
    }

    /**
     * Returns the store's vehicle count.
     */
    public int getVehicleTotal() {
        return this.localDataSource.getVehicleCount();
    }

    public int getServerVersion() {
        return this.localDataSource.getServerVersion();
    }

    /**
     * Returns the store's working time range as a pair of strings, unchanged.
     */
    public Pair<String, String> getFleetSettings() {
        return this.localDataSource.getWorkingTimeRange();
    }

    /**
     * Only the remote request is made here; no local login state is cleared by this method.
     */
    public Object logout(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.logout(params, continuation);
    }

    /**
     * Forwards to the store's setMessageRead with the given id and integer status.
     */
    public void updateMessageStatus(String messagesId, int status) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        this.localDataSource.setMessageRead(messagesId, status);
    }

    /**
     * Neither the message nor the device string is null-checked before they reach the store.
     */
    @Override
    public void updateVehicleStatus(boolean status, String message, String device) {
        this.localDataSource.updateVehicleStatus(status, message, device);
    }

    public Object received(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.received(params, continuation);
    }

    public int getCurrentCount() {
        return this.localDataSource.getCurrentCount();
    }

    /**
     * Returns the locally cached countdown state.
     */
    public CountDownState getCountDownState() {
        return this.localDataSource.getCountDownState();
    }

    /**
     * A null id throws before the store is asked.
     */
    public boolean hasVehicleName(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.localDataSource.hasVehicleName(id);
    }


    /**
     * Changes only the stored password through updatePassword; the server-side change goes through
     * changePassword.
     */
    public void savePassword(String newPW) {
        Intrinsics.checkNotNullParameter(newPW, "newPW");
        this.localDataSource.updatePassword(newPW);
    }


    /**
     * Same store call as removeBook, so a book deleted through either method is gone for both.
     */
    public void deleteBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.deleteBook(bookId);
    }

    /**
     * Returns the store's support phone value, the same value getSupportPhone returns.
     */
    public String getFleetId() {
        return this.localDataSource.getSupportPhone();
    }

    /**
     * Forwards to request_change_payment_method on the remote source.
     */
    public Object requestChangePaymentMethod(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.request_change_payment_method(params, continuation);
    }


    /**
     * Suspends until the remote arrive call resolves with a countdown response; noShowCountDown
     * returns the same response type.
     */
    public Object arriveBooking(JSONObject params, Continuation<? super CountDownResponse> continuation) {
        return this.remoteDataSource.arriveBooking(params, continuation);
    }

    /**
     * Written locally and read back by isPushEnabled.
     */
    public void setPushEnabled(boolean enabled) {
        this.localDataSource.setPushEnabled(enabled);
    }

    /**
     * Deletes the stored trip by id; deleteBooksForTrip is the separate call for the trip's books.
     */
    @Override
    public void deleteTrip(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        this.localDataSource.deleteTrip(tripId);
    }

    /**
     * A null map throws; entries are keyed by Long and hold Double values, and are passed on
     * unchanged.
     */
    public void saveLocationElements(HashMap<Long, Double> elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        this.localDataSource.saveLocationElements(elements);
    }

    public Object getListTransactionHistory(HashMap<String, Object> params, Continuation<? super TransactionHistoryResponse> continuation) {
        return this.remoteDataSource.getListTransactionHistory(params, continuation);
    }

    /**
     * Looks up a locally saved receipt by book id; a null id throws first.
     */
    public Booking getReceipt(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getReceipt(bookId);
    }

    public boolean isLocationEnabled() {
        return this.localDataSource.isLocationEnabled();
    }

    public Object getPosition(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.getPosition(params, continuation);
    }

    public Object getIntercityZoneName(String zoneId, Continuation<? super ZoneNameResponse> continuation) {
        return this.remoteDataSource.getIntercityZoneName(zoneId, continuation);
    }

    /**
     * Takes a map of params, while acceptJobAsync takes a JSONObject; both resolve to an accept
     * response.
     */
    public Object acceptBooking(HashMap<String, Object> params, Continuation<? super AcceptResponse> continuation) {
        return this.remoteDataSource.acceptBooking(params, continuation);
    }

    /**
     * Leaves the queue on the server; joinQueue is the matching join call.
     */
    public Object leaveQueue(JSONObject params, Continuation<? super LeaveQueueResponse> continuation) {
        return this.remoteDataSource.leaveQueue(params, continuation);
    }

    public String getServerLocation() {
        return this.localDataSource.getServerLocation();
    }

    /**
     * A separate remote call from getListTransactionHistory, though both resolve to the same
     * response type.
     */
    public Object getCashWalletHistory(HashMap<String, Object> params, Continuation<? super TransactionHistoryResponse> continuation) {
        return this.remoteDataSource.getCashWalletHistory(params, continuation);
    }

    /**
     * Same store read as isDriverVerified.
     */
    public boolean isVerified() {
        return this.localDataSource.isDriverVerified();
    }

    public Object getEarning(HashMap<String, Object> params, Continuation<? super EarningResponse> continuation) {
        return this.remoteDataSource.getEarning(params, continuation);
    }


    /**
     * The isFinished flag goes to the remote source untouched; this class does not use it.
     */
    public Object acceptJob(HashMap<String, Object> params, boolean isFinished, Continuation<? super AcceptResponse> continuation) {
        return this.remoteDataSource.acceptJob(params, isFinished, continuation);
    }

    public Object deliveryCollect(JSONObject params, Continuation<? super DeliveryResponse> continuation) {
        return this.remoteDataSource.deliveryCollect(params, continuation);
    }

    public Object getDefaultValueTopup(String id, Continuation<? super TopUpDefaultResponse> continuation) {
        return this.remoteDataSource.getDefaultValueTopup(id, continuation);
    }

    public Object deny(JSONObject params, Continuation<? super StatusResponse> continuation) {
        return this.remoteDataSource.deny(params, continuation);
    }


    public Object noShow(JSONObject params, Continuation<? super NoShowResponse> continuation) {
        return this.remoteDataSource.noShow(params, continuation);
    }

    public void saveReferralInfo(ReferralCodeInfo model) {
        Intrinsics.checkNotNullParameter(model, "model");
        this.localDataSource.saveReferralInfo(model);
    }

    /**
     * Async counterpart of acceptJob with a JSONObject body; the flag is forwarded as given.
     */
    public Object acceptJobAsync(JSONObject params, boolean isFinished, Continuation<? super AcceptResponse> continuation) {
        return this.remoteDataSource.acceptJobAsync(params, isFinished, continuation);
    }

    public Object joinQueue(JSONObject params, Continuation<? super ForceQueueModel> continuation) {
        return this.remoteDataSource.joinQueue(params, continuation);
    }

    public Object getReport(HashMap<String, Object> params, Continuation<? super ReportResponse> continuation) {
        return this.remoteDataSource.getReport(params, continuation);
    }

    /**
     * Queue info comes from the store's getVehicleInfo.
     */
    public QueueInfo getQueueInfo() {
        return this.localDataSource.getVehicleInfo();
    }

    public boolean isTermsAccepted() {
        return this.localDataSource.isTermsAccepted();
    }

    /**
     * Fetches the map provider token remotely; cached providers are read locally through
     * getTokenProviders.
     */
    public Object getTokenMapProvider(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.getTokenMapProvider(params, continuation);
    }

    /**
     * Only services is null-checked; bookId reaches the store unchecked.
     */
    public void saveBookServices(String bookId, ArrayList<ServiceItem> services) {
        Intrinsics.checkNotNullParameter(services, "services");
        this.localDataSource.saveBookServices(bookId, services);
    }

    /**
     * Resolves to a Trip from the remote source; saving it locally is left to the caller through
     * saveTrip.
     */
    public Object acceptTrip(HashMap<String, Object> params, Continuation<? super Trip> continuation) {
        return this.remoteDataSource.acceptTrip(params, continuation);
    }

    /**
     * Starts a token refresh on the remote source and returns nothing, so the caller gets no
     * result from this call.
     */
    public void refreshToken() {
        this.remoteDataSource.refreshToken();
    }

    public boolean isReferralActive() {
        return this.localDataSource.isReferralActive();
    }

    public String getServerReport() {
        return this.localDataSource.getServerReport();
    }

    public boolean isFirstLaunch() {
        return this.localDataSource.isFirstLaunch();
    }

    /**
     * Contact changes go to the server through three calls: add here, updateContact and
     * deleteContact, the last forwarding to removeContact.
     */
    public Object addContact(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.addContact(params, continuation);
    }

    /**
     * Stored through saveServicesTypes and read back by getServiceTypes.
     */
    public void saveServiceTypes(ArrayList<FilterOption> services) {
        Intrinsics.checkNotNullParameter(services, "services");
        this.localDataSource.saveServicesTypes(services);
    }

    /**
     * No null check here; the value is stored through saveAuthConfig, and getAbout reads it back
     * through getAccountSettings.
     */
    public void saveAbout(FleetInfo.About about) {
        this.localDataSource.saveAuthConfig(about);
    }

    public Object startTrip(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.startTrip(params, continuation);
    }

    public Object getLogLevel(String id, Continuation<? super LogLevelResponse> continuation) {
        return this.remoteDataSource.getLogLevel(id, continuation);
    }

    /**
     * Forwards to the remote getClientSecret.
     */
    public Object requestClientSecret(HashMap<String, Object> params, Continuation<? super ClientSecretResponse> continuation) {
        return this.remoteDataSource.getClientSecret(params, continuation);
    }

    public boolean hasCompletedSetup() {
        return this.localDataSource.hasCompletedSetup();
    }

    public Object completeTrip(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.completeTrip(params, continuation);
    }

    /**
     * bookId must be non-null; filter is a boxed Integer and is passed on without a null check.
     */
    public void saveBookOptions(String bookId, boolean high, Integer filter, boolean highRange) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookOptions(bookId, high, filter, highRange);
    }

    /**
     * Sets the remote source's book id; subscribeToBooking makes the same call, so either one
     * replaces the id set by the other.
     */
    public void setCurrentBookId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.remoteDataSource.setBookId(id);
    }


    public int getRewardCount() {
        return this.localDataSource.getRewardCount();
    }

    public ReferralCodeInfo getReferralInfo() {
        return this.localDataSource.getReferralInfo();
    }

    public boolean isFirstFaceMaskVerify() {
        return this.localDataSource.isFirstFaceMaskVerify();
    }

    /**
     * Cancels on the server only; local trip state is changed through setTripStatus,
     * updateTripStatus or deleteTrip.
     */
    public Object cancelTrip(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.cancelTrip(params, continuation);
    }

    /**
     * Stores an integer status for the book; the store's setBookStatus decides how the number is
     * kept.
     */
    public void updateBookStatus(String bookId, int status) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookStatus(bookId, status);
    }

    public Object sendSms(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.sendSms(params, continuation);
    }


    /**
     * The rate for a given type comes from getRateValueFor; type is not null-checked.
     */
    public double getRateFor(String type) {
        return this.localDataSource.getRateValueFor(type);
    }

    /**
     * Distinct from getReportSettlement further down: each forwards to its own remote method and
     * response type.
     */
    public Object getSettlementReport(HashMap<String, Object> params, Continuation<? super SettlementReportResponse> continuation) {
        return this.remoteDataSource.getSettlementReport(params, continuation);
    }

    /**
     * Reports the remote source's socket state; connectSocket and disconnectSocket change it.
     */
    public boolean isSocketConnected() {
        return this.remoteDataSource.isSocketConnected();
    }

    public void disconnectSocket() {
        this.remoteDataSource.disconnectSocket();
    }

    /**
     * Takes an integer status, while updateTripStatus takes a Trip.TripStatus; the two go to
     * different store methods.
     */
    public void setTripStatus(String tripId, int status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        this.localDataSource.setTripStatus(tripId, status);
    }

    public Object editProfile(JSONObject params, Continuation<? super ApiResponse> continuation) {
        return this.remoteDataSource.editProfile(params, continuation);
    }

    /**
     * Reads the store's account settings, which saveAbout writes through saveAuthConfig.
     */
    public FleetInfo.About getAbout() {
        return this.localDataSource.getAccountSettings();
    }

    public ArrayList<FilterOption> getServiceTypes() {
        return this.localDataSource.getServicesTypes();
    }

    public int getRvsState() {
        return this.localDataSource.getRvsState();
    }

    /**
     * id is not null-checked, unlike hasVehicleName.
     */
    public boolean hasVehicleSetting(String id) {
        return this.localDataSource.hasVehicleSetting(id);
    }

    public Object updateContact(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.updateContact(params, continuation);
    }

    /**
     * Both arguments are checked, so a null trip id or status throws before the store is called.
     */
    public void updateTripStatus(String tripId, Trip.TripStatus status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        Intrinsics.checkNotNullParameter(status, "status");
        this.localDataSource.updateTripStatus(tripId, status);
    }

    /**
     * Writes the store's version; setCounter writes through this same store method, while
     * getVersion and getCounter read the store's counter.
     */
    public void setVersion(int version) {
        this.localDataSource.setVersion(version);
    }

    public Object getListInbox(HashMap<String, Object> params, Continuation<? super InboxListResponse> continuation) {
        return this.remoteDataSource.getListInbox(params, continuation);
    }

    /**
     * Returns the locally stored books of one trip.
     */
    public List<Booking2> getTripBooks(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        return this.localDataSource.getTripBooks(tripId);
    }

    /**
     * Same store read as isWaiting.
     */
    public boolean isWaitingReview() {
        return this.localDataSource.isWaitingReview();
    }

    public boolean hasBooks() {
        return this.localDataSource.hasBooks();
    }

    public Object deleteContact(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.removeContact(params, continuation);
    }

    /**
     * Intercity start resolves to its own response type; startTrip returns an untyped result.
     */
    public Object startTripIntercity(JSONObject params, Continuation<? super StartTripIntercityResponse> continuation) {
        return this.remoteDataSource.startTripIntercity(params, continuation);
    }

    public void setVehicleIndex(int index) {
        this.localDataSource.setVehicleIndex(index);
    }


    /**
     * Reads through the store's getTrackBooks, while getBooksByStatus with the same arguments
     * reads through getTripsByStatus.
     */
    public List<Booking2> getTripBooksByStatus(String tripId, Trip.TripStatus status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        Intrinsics.checkNotNullParameter(status, "status");
        return this.localDataSource.getTrackBooks(tripId, status);
    }

    public boolean hasVehicleAssigned() {
        return this.localDataSource.hasVehicleAssigned();
    }

    public boolean isPhoneVerified() {
        return this.localDataSource.isPhoneVerified();
    }


    /**
     * The multipart part and request body are forwarded unchanged; the result is a list of
     * strings.
     */
    public Object uploadDeliveryImage(MultipartBody.Part part, RequestBody body, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadDeliveryImage(part, body, continuation);
    }

    /**
     * Neither argument is null-checked; the books are stored through the store's saveTrips with
     * the trip id.
     */
    public void saveBooks(List<Booking2> books, String tripId) {
        this.localDataSource.saveTrips(books, tripId);
    }

    public boolean isPushEnabled() {
        return this.localDataSource.isPushEnabled();
    }

    /**
     * The start and end bounds are passed as given; how the store treats them is decided there.
     */
    public List<Booking2> getBooksInRange(int start, int end) {
        return this.localDataSource.getBooksInRange(start, end);
    }

    public Object getReportSettlement(HashMap<String, Object> params, Continuation<? super ReportSettlementResponse> continuation) {
        return this.remoteDataSource.getReportSettlement(params, continuation);
    }

    public boolean isVehicleRequired() {
        return this.localDataSource.isVehicleRequired();
    }


    public Object topUpGCash(HashMap<String, Object> params, Continuation<? super TopUpGCashResponse> continuation) {
        return this.remoteDataSource.topUpGCash(params, continuation);
    }

    /**
     * Replaces or adds trips through the store's saveTripList; the list is not null-checked.
     */
    public void saveTripList(List<Trip> trips) {
        this.localDataSource.saveTripList(trips);
    }

    /**
     * Returns the stored timestamp for the book; saveBookTimestamp writes it.
     */
    public long getBookTimestamp(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getBookTimestamp(bookId);
    }

    public Object getAboutSetting(HashMap<String, Object> params, Continuation<? super AboutSettingResponse> continuation) {
        return this.remoteDataSource.getAboutSetting(params, continuation);
    }

    public Object checkRequiredFields(HashMap<String, Object> params, Continuation<? super RequiredFieldsResponse> continuation) {
        return this.remoteDataSource.checkRequiredFields(params, continuation);
    }

    public boolean shouldShowToolTip() {
        return this.localDataSource.shouldShowToolTip();
    }

    /**
     * A null auth object throws; getFaceMaskAuth reads it back.
     */
    public void saveFaceMaskAuth(FleetInfo.FaceMaskAuth faceMaskAuth) {
        Intrinsics.checkNotNullParameter(faceMaskAuth, "faceMaskAuth");
        this.localDataSource.saveFaceMaskAuth(faceMaskAuth);
    }


    /**
     * Same store call as saveMessageForBook; both check the model and the book id.
     */
    public void saveMessage(Message model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.saveMessage(model, bookId);
    }


    /**
     * Fleet info resolves to a destination info response from the remote source.
     */
    public Object getFleetInfo(JSONObject params, Continuation<? super DestinationInfoResponse> continuation) {
        return this.remoteDataSource.getFleetInfo(params, continuation);
    }


    /**
     * id is passed unchecked, unlike hasVehicleName.
     */
    public boolean hasVehicleModel(String id) {
        return this.localDataSource.hasVehicleModel(id);
    }


    /**
     * Sends a single multipart part and resolves to a regions response.
     */
    public Object verifyFaceMask(MultipartBody.Part part, Continuation<? super RegionsResponse> continuation) {
        return this.remoteDataSource.verifyFaceMask(part, continuation);
    }

    /**
     * A null list throws; saveMessage stores a single message for a book instead.
     */
    public void saveMessages(List<Message> messages) {
        Intrinsics.checkNotNullParameter(messages, "messages");
        this.localDataSource.saveMessages(messages);
    }

    /**
     * Takes no params; only the continuation is forwarded.
     */
    public Object getBanners(Continuation<? super List<Banner>> continuation) {
        return this.remoteDataSource.getBanners(continuation);
    }

    public Object getDocuments(JSONObject params, Continuation<? super ArrayList<Document>> continuation) {
        return this.remoteDataSource.getDocuments(params, continuation);
    }




    public Object updateBankingInfo(HashMap<String, Object> params, Continuation<? super BankingInfoResponse> continuation) {
        return this.remoteDataSource.updateBankingInfo(params, continuation);
    }

    public void setVehicleEnabled(boolean enabled) {
        this.localDataSource.setVehicleEnabled(enabled);
    }


    public Object getBookingMarketPlace(HashMap<String, Object> params, Continuation<? super MarketPlaceResponse> continuation) {
        return this.remoteDataSource.getBookingMarketPlace(params, continuation);
    }

    /**
     * login reads this value to pick the socket server before it sends its request.
     */
    public String getSocketServer() {
        return this.localDataSource.getSocketServer();
    }

    public boolean shouldShowToolTipAvailable() {
        return this.localDataSource.shouldShowToolTipAvailable();
    }

    /**
     * Sends a chat message remotely and resolves to the resulting Message; storing it locally is a
     * separate saveMessage call.
     */
    public Object chat(JSONObject params, Continuation<? super Message> continuation) {
        return this.remoteDataSource.chat(params, continuation);
    }

    /**
     * No null check; getCards reads back through the store's getActivePaymentMethods.
     */
    public void saveCards(List<PaymentGateway> cards) {
        this.localDataSource.saveCards(cards);
    }


    public List<PaymentGateway> getCards() {
        return this.localDataSource.getActivePaymentMethods();
    }


    public boolean shouldShowToolTipFilter() {
        return this.localDataSource.shouldShowToolTipFilter();
    }


    /**
     * Both the number and the country must be non-null; they are stored together through
     * savePhone.
     */
    public void savePhoneNumber(String phoneNumber, String country) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(country, "country");
        this.localDataSource.savePhone(phoneNumber, country);
    }

    public Object getTripDetail(String tripId, Continuation<? super Trip> continuation) {
        return this.remoteDataSource.getTripDetail(tripId, continuation);
    }

    public Object getListQueue(JSONObject params, Continuation<? super ArrayList<QueueItem>> continuation) {
        return this.remoteDataSource.getListQueue(params, continuation);
    }

    public String getSignUpUrl() {
        return this.localDataSource.getSignUpUrl();
    }

    public boolean shouldShowToolTipMessages() {
        return this.localDataSource.shouldShowToolTipMessages();
    }

    /**
     * The Gson element goes out unchanged, and the result is the raw Retrofit response with an
     * empty body type.
     */
    public Object sendTrackOnline(JsonElement element, Continuation<? super Response<Void>> continuation) {
        return this.remoteDataSource.sendTrackOnline(element, continuation);
    }

    /**
     * Stored locally and read back by getRvsState.
     */
    public void setRvsState(int state) {
        this.localDataSource.setRvsState(state);
    }

    public boolean isVehicleEnabled() {
        return this.localDataSource.isVehicleEnabled();
    }


    public String getDeviceName() {
        return this.localDataSource.getDeviceName();
    }

    public boolean shouldShowToolTipMore() {
        return this.localDataSource.shouldShowToolTipMore();
    }

    /**
     * The store records the verification time; this class passes no value.
     */
    public void saveVerificationTime() {
        this.localDataSource.saveVerificationTime();
    }

    /**
     * Stored through saveNumber; getNumber reads the store's device id, not this value.
     */
    public void saveNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        this.localDataSource.saveNumber(number);
    }


    public ArrayList<FilterOption> getAdditionalRequirements() {
        return this.localDataSource.getAdditionalRequirements();
    }

    /**
     * Returns the cached driver id; this class does not refresh it from the server.
     */
    public String getDriverId() {
        return this.localDataSource.getDriverId();
    }

    public boolean isShowingBanner() {
        return this.localDataSource.isShowingBanner();
    }

    /**
     * A null book id throws; getBookTimestamp reads the value back.
     */
    public void saveBookTimestamp(String bookId, long timestamp) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookTimestamp(bookId, timestamp);
    }

    @Override
    public void updateTrip(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "trip");
        this.localDataSource.updateTrip(trip);
    }

    /**
     * Eight string parameters are null-checked; serverResetReq, deviceName, countryCode and
     * serverKey pass unchecked, and serverPort is a primitive.
     */
    public void saveServerSettings(String server, String serverName, String fleetId, int serverPort, Boolean serverResetReq, String newServerLocation,
            String newServerReport, String client_id, String client_secret, String signUp, String deviceName, String countryCode,
            String serverKey) {
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(serverName, "serverName");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(newServerLocation, "newServerLocation");
        Intrinsics.checkNotNullParameter(newServerReport, "newServerReport");
        Intrinsics.checkNotNullParameter(client_id, "client_id");
        Intrinsics.checkNotNullParameter(client_secret, "client_secret");
        Intrinsics.checkNotNullParameter(signUp, "signUp");
        // Arguments are passed positionally in the same order as declared; any reordering on
        // either side would put adjacent strings into the wrong settings without an error.
        this.localDataSource.saveServerSettings(server, serverName, fleetId, serverPort, serverResetReq, newServerLocation, newServerReport, client_id, client_secret, signUp,
                deviceName, countryCode, serverKey);
    }

    public Object getCars(JSONObject params, Continuation<? super List<Car>> continuation) {
        return this.remoteDataSource.getCars(params, continuation);
    }

    /**
     * Offers a trip on the server; the params map is forwarded unchanged.
     */
    public Object offerTrip(HashMap<String, Object> params, Continuation<? super OfferTripResponse> continuation) {
        return this.remoteDataSource.offerTrip(params, continuation);
    }

    public Object checkBankingStatus(HashMap<String, Object> params, Continuation<? super BankingStatusResponse> continuation) {
        return this.remoteDataSource.checkBankingStatus(params, continuation);
    }

    public boolean isFleetActive() {
        return this.localDataSource.isFleetActive();
    }


    @Override
    public boolean isRvsEnabled() {
        return this.localDataSource.isRvsEnabled();
    }

    /**
     * No null check; the store decides how a null location is handled.
     */
    public void saveLocation(Location location) {
        this.localDataSource.saveLocation(location);
    }

    public Object getInboxUnread(HashMap<String, Object> params, Continuation<? super InboxUnreadResponse> continuation) {
        return this.remoteDataSource.getInboxUnread(params, continuation);
    }

    /**
     * The range bounds are passed as given to the store.
     */
    public List<Trip> getTripsInRange(int start, int end) {
        return this.localDataSource.getTripsInRange(start, end);
    }


    public boolean hasUnverifiedEmail() {
        return this.localDataSource.hasUnverifiedEmail();
    }

    public Object ticketDetail(JSONObject params, Continuation<? super ResponseHolder> continuation) {
        return this.remoteDataSource.ticketDetail(params, continuation);
    }

    /**
     * Reads through the store's getTripsByStatus; getTripBooksByStatus reads through getTrackBooks
     * instead.
     */
    @Override
    public List<Booking2> getBooksByStatus(String tripId, Trip.TripStatus status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        Intrinsics.checkNotNullParameter(status, "status");
        return this.localDataSource.getTripsByStatus(tripId, status);
    }



    /**
     * Page, size, route id and status are forwarded in this order to the remote method.
     */
    public Object getListTripsOfRoute(int page, int size, String routeId, int status, Continuation<? super List<Trip>> continuation) {
        return this.remoteDataSource.getListTripsOfRoute(page, size, routeId, status, continuation);
    }

    /**
     * Returns the session object kept under the store's getReferral.
     */
    public UserSession getUserSession() {
        return this.localDataSource.getReferral();
    }

    public boolean hasPendingVerification() {
        return this.localDataSource.hasPendingVerification();
    }

    /**
     * Same remote setBookId call as setCurrentBookId.
     */
    public void subscribeToBooking(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.remoteDataSource.setBookId(bookId);
    }

    /**
     * A null book id throws before the index is stored.
     */
    @Override
    public void setBookIndex(String bookId, int index) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookIndex(bookId, index);
    }



    /**
     * Reads through the store's getBookInfo; getBookData reads through a separate store method
     * with the same return type.
     */
    public TrackSummary getBookInfo(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getBookInfo(bookId);
    }


    public boolean shouldShowHeatMapsInstruction() {
        return this.localDataSource.shouldShowHeatMapsInstruction();
    }

    public Object referUser(JSONObject params, Continuation<? super ReferUserResponse> continuation) {
        return this.remoteDataSource.referUser(params, continuation);
    }

    /**
     * Answers through the store's hasTripStatus with the given trip id and index.
     */
    @Override
    public boolean isTripAssigned(String tripId, int index) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        return this.localDataSource.hasTripStatus(tripId, index);
    }

    /**
     * A null username throws; getUsername does not read this value but the store's server name.
     */
    public void saveUsername(String username) {
        Intrinsics.checkNotNullParameter(username, "username");
        this.localDataSource.saveUsername(username);
    }

    public boolean isPaymentRequired() {
        return this.localDataSource.isPaymentRequired();
    }

    /**
     * A null book id throws before the lookup.
     */
    public TrackSummary getBookData(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getBookData(bookId);
    }

    public boolean isReferralEnabled() {
        return this.localDataSource.isReferralEnabled();
    }

    public boolean shouldRemindRunBackground() {
        return this.localDataSource.shouldRemindRunBackground();
    }


    /**
     * Written locally; isRvsEnabled reads it back.
     */
    @Override
    public void setRvsEnabled(boolean enabled) {
        this.localDataSource.setRvsEnabled(enabled);
    }

    /**
     * A null vehicle throws; getVehicle reads the stored one.
     */
    public void saveVehicle(Vehicle vehicle) {
        Intrinsics.checkNotNullParameter(vehicle, "vehicle");
        this.localDataSource.saveVehicle(vehicle);
    }

    public Object getSettingMarketPlace(HashMap<String, Object> params, Continuation<? super MarketPlaceSetting> continuation) {
        return this.remoteDataSource.getSettingMarketPlace(params, continuation);
    }

    public ArrayList<String> getZones() {
        return this.localDataSource.getZones();
    }

    public String getDriverName() {
        return this.localDataSource.getDriverName();
    }

    public boolean shouldShowWelcomeMessage() {
        return this.localDataSource.shouldShowWelcomeMessage();
    }


    /**
     * A null book throws; getBook reads a book back by id.
     */
    @Override
    public void saveBook(Booking2 book) {
        Intrinsics.checkNotNullParameter(book, "book");
        this.localDataSource.saveBook(book);
    }

    /**
     * Books the driver off on the server and resolves to an Integer.
     */
    public Object bookOff(Continuation<? super Integer> continuation) {
        return this.remoteDataSource.bookOff(continuation);
    }


    /**
     * Notifications are read from the store's getRoutes.
     */
    public ArrayList<LocalNotification> getNotifications() {
        return this.localDataSource.getRoutes();
    }

    public Trip getCurrentTrip() {
        return this.localDataSource.getCurrentTrip();
    }

    public boolean isFaceMaskRequired() {
        return this.localDataSource.isFaceMaskRequired();
    }

    public Object withdraw(HashMap<String, Object> params, Continuation<? super WithdrawResult> continuation) {
        return this.remoteDataSource.withdraw(params, continuation);
    }

    @Override
    public Trip getTrip(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.localDataSource.getTrip(id);
    }

    /**
     * Forwards to the remote bookIn; bookOff is the counterpart.
     */
    public Object bookOn(Continuation<? super Integer> continuation) {
        return this.remoteDataSource.bookIn(continuation);
    }

    public List<Currency> getCurrencyList() {
        return this.localDataSource.getCurrencyList();
    }

    public int getUnreadTripCount() {
        return this.localDataSource.getUnreadTripCount();
    }

    public int getLastVersion() {
        return this.localDataSource.getLastVersion();
    }

    public boolean isRouteEnabled() {
        return this.localDataSource.isRouteEnabled();
    }

    public Object getListCard(JSONObject params, Continuation<? super PaymentListResponse> continuation) {
        return this.remoteDataSource.getListCard(params, continuation);
    }

    /**
     * Writes through the store's setVersion, the same call setVersion makes.
     */
    @Override
    public void setCounter(int value) {
        this.localDataSource.setVersion(value);
    }

    public Object noShowCountDown(JSONObject params, Continuation<? super CountDownResponse> continuation) {
        return this.remoteDataSource.noShowCountDown(params, continuation);
    }

    public List<Currency> getCurrencyOptions() {
        return this.localDataSource.getCurrencyOptions();
    }


    /**
     * Same store read as getVersion.
     */
    public int getCounter() {
        return this.localDataSource.getCounter();
    }

    /**
     * Forwards to the store's shouldRemindMIUI.
     */
    public boolean shouldRemindMiui() {
        return this.localDataSource.shouldRemindMIUI();
    }

    /**
     * Server-side password change; savePassword only updates the stored one.
     */
    public Object changePassword(JSONObject params, Continuation<? super ChangePasswordResponse> continuation) {
        return this.remoteDataSource.changePassword(params, continuation);
    }

    /**
     * Clears cached driver info; login state is cleared separately through clearLoginState.
     */
    @Override
    public void clearDriverInfo() {
        this.localDataSource.clearDriverInfo();
    }

    /**
     * Resolves to the same status response type as deny.
     */
    public Object driverCancel(JSONObject params, Continuation<? super StatusResponse> continuation) {
        return this.remoteDataSource.driverCancel(params, continuation);
    }

    public Currency getCurrency() {
        return this.localDataSource.getCurrency();
    }

    public boolean isSmsEnabled() {
        return this.localDataSource.isSmsEnabled();
    }

    public TermAndPolicy getTermsAndPolicy() {
        return this.localDataSource.getTermsAndPolicy();
    }

    public boolean isReferralPending() {
        return this.localDataSource.isReferralPending();
    }

    /**
     * A null list throws; getAdditionalRequirements reads it back.
     */
    public void saveAdditionalRequirements(ArrayList<FilterOption> services) {
        Intrinsics.checkNotNullParameter(services, "services");
        this.localDataSource.saveAdditionalRequirements(services);
    }

    @Override
    public String getLocale() {
        return this.localDataSource.getLocale();
    }



    public String getDriverPhone() {
        return this.localDataSource.getDriverPhone();
    }

    public String[] getFleetServers() {
        return this.localDataSource.getFleetServers();
    }

    public boolean isPaymentVerified() {
        return this.localDataSource.isPaymentVerified();
    }


    /**
     * Same store call as deleteBook.
     */
    @Override
    public void removeBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.deleteBook(bookId);
    }


    public String getCountryCode() {
        return this.localDataSource.getCountryCode();
    }


    public String getDeviceToken() {
        return this.localDataSource.getDeviceToken();
    }

    /**
     * Same store read as isWaitingReview.
     */
    public boolean isWaiting() {
        return this.localDataSource.isWaitingReview();
    }

    /**
     * Stored through updateAvatar; getAvatar reads the store's driver avatar.
     */
    public void saveAvatar(String avatar) {
        Intrinsics.checkNotNullParameter(avatar, "avatar");
        this.localDataSource.updateAvatar(avatar);
    }

    @Override
    public boolean isDebugMode() {
        return this.localDataSource.isDebugMode();
    }

    /**
     * Sends the device token update remotely; getDeviceToken reads the cached one locally.
     */
    public Object updateDeviceToken(JSONObject params, Continuation<Object> continuation) {
        return this.remoteDataSource.updateDeviceToken(params, continuation);
    }

    public String getEmail() {
        return this.localDataSource.getDriverEmail();
    }


    /**
     * Returns the store's location track as a TrackSummary.
     */
    public TrackSummary getTrackSummary() {
        return this.localDataSource.getLocationTrack();
    }

    /**
     * Reads the store's isFleetRegistered.
     */
    public boolean isFleetEnabled() {
        return this.localDataSource.isFleetRegistered();
    }


    @Override
    public void saveMessageForBook(Message model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.saveMessage(model, bookId);
    }




    public boolean isActive() {
        return this.localDataSource.isActive();
    }

    public boolean isVerifiedUser() {
        return this.localDataSource.isVerifiedUser();
    }

    /**
     * Only bookId is checked; tags and the fastForward flag go to updateBookTags as given.
     */
    public void saveBookTags(String bookId, boolean fastForward, List<String> tags) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.updateBookTags(bookId, fastForward, tags);
    }

    @Override
    public Booking2 getBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getBook(bookId);
    }


    public String getAvatar() {
        return this.localDataSource.getDriverAvatar();
    }

    /**
     * The fleet code and token are forwarded unchecked and resolve to a FleetCheck.
     */
    public Object checkFleetCode(String fleetCode, String token, Continuation<? super FleetCheck> continuation) {
        return this.remoteDataSource.checkFleetCode(fleetCode, token, continuation);
    }


    /**
     * Same store read as isDriverOnline; isOnline reads a separate store value.
     */
    public boolean isLoggedIn() {
        return this.localDataSource.isDriverOnline();
    }

    /**
     * Forwards to the remote resetPassword.
     */
    public Object forgotPassword(HashMap<String, Object> params, Continuation<Object> continuation) {
        return this.remoteDataSource.resetPassword(params, continuation);
    }

    @Override
    public int getDriverRating() {
        return this.localDataSource.getDriverRating();
    }





    public boolean isDriverVerified() {
        return this.localDataSource.isDriverVerified();
    }

    public void saveCurrency(Currency currency) {
        Intrinsics.checkNotNullParameter(currency, "currency");
        this.localDataSource.saveCurrency(currency);
    }

    @Override
    public String getSupportUrl() {
        return this.localDataSource.getSupportUrl();
    }



    /**
     * Returns the locally stored messages for one book; getChatHistory fetches them remotely.
     */
    public ArrayList<Message> getMessages(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getMessages(bookId);
    }


    public boolean isSignupComplete() {
        return this.localDataSource.isSignupComplete();
    }


    /**
     * A null trip throws before it is saved; updateTrip is the separate update path.
     */
    @Override
    public void saveTrip(Trip it) {
        Intrinsics.checkNotNullParameter(it, "it");
        this.localDataSource.saveTrip(it);
    }


    /**
     * Returns the store's device id, the same value getDeviceId returns.
     */
    public String getNumber() {
        return this.localDataSource.getDeviceId();
    }


    /**
     * Returns the store's server name, the same value getServerName returns.
     */
    public String getUsername() {
        return this.localDataSource.getServerName();
    }

    public boolean isOnline() {
        return this.localDataSource.isOnline();
    }

    /**
     * Stored through the store's saveBookReason.
     */
    public void saveBookingLocation(String bookId, Address2 location) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.saveBookReason(bookId, location);
    }

    /**
     * key goes unchecked to the store's isFirstFaceMaskWarning.
     */
    @Override
    public boolean shouldShowFaceMaskWarning(String key) {
        return this.localDataSource.isFirstFaceMaskWarning(key);
    }



    /**
     * Reads the store's counter, not the value setVersion writes through setVersion.
     */
    public int getVersion() {
        return this.localDataSource.getCounter();
    }

    public Object getWalletBalance(HashMap<String, Object> params, Continuation<? super WalletBalanceResponse> continuation) {
        return this.remoteDataSource.getWalletBalance(params, continuation);
    }

    public boolean isCardLinked() {
        return this.localDataSource.isCardLinked();
    }




    /**
     * The array comes from the store as is; getVehicleIndex gives the stored position and
     * setVehicleIndex writes it.
     */
    public String[] getVehicleList() {
        return this.localDataSource.getVehicleList();
    }

    public int getVehicleIndex() {
        return this.localDataSource.getVehicleIndex();
    }

    public String getSessionToken() {
        return this.localDataSource.getSessionToken();
    }

    public boolean isVehicleVerified() {
        return this.localDataSource.isVehicleVerified();
    }

    /**
     * A null book id throws; the flag is stored through setBookFlag.
     */
    public void saveBookFlag(String bookId, boolean selected) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookFlag(bookId, selected);
    }

    @Override
    public boolean isDriverOnline() {
        return this.localDataSource.isDriverOnline();
    }




    /**
     * Extra params come from the store's getDriverFields map.
     */
    public HashMap<String, String> getExtraParams() {
        return this.localDataSource.getDriverFields();
    }




    /**
     * Needs a Context; the store's resetDatabase does the work, separate from clearAllData.
     */
    public void resetDatabase(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.localDataSource.resetDatabase(context);
    }

    public FleetInfo.FaceMaskAuth getFaceMaskAuth() {
        return this.localDataSource.getFaceMaskAuth();
    }

    public ProfileInfo getVehicleOperation() {
        return this.localDataSource.getVehicleOperation();
    }

    /**
     * Same store read as getFleetId.
     */
    public String getSupportPhone() {
        return this.localDataSource.getSupportPhone();
    }


    /**
     * The JSON array of points goes out through the remote submitJsonArray.
     */
    public Object uploadTrackPoints(JSONArray points, Continuation<Object> continuation) {
        return this.remoteDataSource.submitJsonArray(points, continuation);
    }

    /**
     * A null book id throws; start and end are stored unchanged through setBookRange.
     */
    @Override
    public void saveBookRange(String bookId, int start, int end) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookRange(bookId, start, end);
    }

    public void clearSettings() {
        this.localDataSource.clearSettings();
    }

    public String[] getCardTypes() {
        return this.localDataSource.getCardTypes();
    }

    public String getLoginLanguage() {
        return this.localDataSource.getLoginLanguage();
    }

    /**
     * Returns the store's vehicle model.
     */
    public String getVehicleName() {
        return this.localDataSource.getVehicleModel();
    }


    /**
     * No argument is null-checked; all six are passed in order to the store's updateProfile.
     */
    public void saveDriverDetails(String driverId, String name, String phone, String email, String avatar, String token) {
        this.localDataSource.updateProfile(driverId, name, phone, email, avatar, token);
    }

    /**
     * Both the book id and the note must be non-null; the note is stored through updateNote.
     */
    @Override
    public void saveBookNote(String bookId, String note) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(note, "note");
        this.localDataSource.updateNote(bookId, note);
    }

    /**
     * Needs a Context; whatever the store clears is decided by its clearAllData.
     */
    public void clearAllData(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.localDataSource.clearAllData(context);
    }

    public String getLocationMode() {
        return this.localDataSource.getLocationMode();
    }

    /**
     * A null card key throws before the lookup.
     */
    public PaymentGateway getCard(String card) {
        Intrinsics.checkNotNullParameter(card, "card");
        return this.localDataSource.getCard(card);
    }



    public void saveEmail(String email) {
        Intrinsics.checkNotNullParameter(email, "email");
        this.localDataSource.saveEmail(email);
    }

    /**
     * Returns the cached Balance2 that saveDriverInfo writes.
     */
    @Override
    public Balance2 getDriverInfo() {
        return this.localDataSource.getDriverInfo();
    }




    public Vehicle getVehicle() {
        return this.localDataSource.getVehicle();
    }

    /**
     * defaultValue is handed to the store, which decides when it applies.
     */
    public boolean isVerificationRequired(boolean defaultValue) {
        return this.localDataSource.isVerificationRequired(defaultValue);
    }

    /**
     * Stored through the store's saveBookTaxes with the book id.
     */
    public void saveBookingLocations(String bookId, List<Address2> locations) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.saveBookTaxes(bookId, locations);
    }


    /**
     * Used by login before it sends its request; a null server throws here before the socket is
     * touched.
     */
    public void connectSocket(String server) {
        Intrinsics.checkNotNullParameter(server, "server");
        this.remoteDataSource.connectSocket(server);
    }

    public String getDeviceId() {
        return this.localDataSource.getDeviceId();
    }


    /**
     * The same store value getBaseUrl returns.
     */
    public String getServerKey() {
        return this.localDataSource.getServerKey();
    }


    /**
     * Same store call as clearLoginState.
     */
    public void clearDriverSession() {
        this.localDataSource.clearLoginState();
    }

    /**
     * Gives out the live store itself, so callers can reach store methods that this repository
     * does not wrap.
     */
    @Override
    public DriverPersistentStore getPersistentStore() {
        return this.localDataSource;
    }

    /**
     * No null check; getDriverInfo reads it back.
     */
    public void saveDriverInfo(Balance2 driverInfo) {
        this.localDataSource.saveDriverInfo(driverInfo);
    }
}
