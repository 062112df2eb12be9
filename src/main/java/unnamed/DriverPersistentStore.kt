/*
 * Stores and reads back the driver app's local state: most data sits in one SQLCipher database
 * reached through AppDatabaseHelper, and a few values sit in the private preference file "QUp".
 * Construction first moves data out of two older database files when they exist. The copy from
 * "QUp.db" runs on an IO coroutine, while the fleet id from "device.db" is copied on the calling
 * thread. Nearly every method fetches the `database` property afresh and passes it to a static DAO
 * object (DriverDao, DeviceDao, VehicleDao, BookingDao.INSTANCE, TripManager, RvsDao, ReceiptDao,
 * LocationTrackDao, FleetInfoStore.INSTANCE). Most preference keys are a constant with
 * getDriverIdentifier() appended, so those reads depend on the driver row in the database. The
 * show-once flags return true on the first call for a key and store false.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location

import com.google.common.base.Preconditions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONObject

/**
 * Injection shares one instance, so the helper, the preference file and the migration below are
 * created once per component. Construction can touch disk on the calling thread, because the
 * device.db step is synchronous.
 */
@Singleton
class DriverPersistentStore @Inject constructor(context: Context) : BookingRepository {
    /**
     * Owns the current database. The `database` getter, clearSettings, resetDatabase and
     * clearAllData all go through it, and nothing in this class closes it.
     */
    val dbHelper: AppDatabaseHelper
    /**
     * Holds state kept outside the database: per-driver saved lists, the last verification time
     * and the show-once flags. clearAllData and clearSettings leave this file untouched.
     */
    val prefs: SharedPreferences

    /**
     * Gson needs a TypeToken subclass to see the element type of a generic list at runtime. This
     * token decodes the additional-requirements list in additionalRequirements, not the service
     * types.
     */
    class ServiceListToken : TypeToken<List<FilterOption?>?>()

    /**
     * Same list type as ServiceListToken; only the servicesTypes getter uses it.
     */
    class ServiceTypeListToken : TypeToken<List<FilterOption?>?>()

    /**
     * Decodes the JSON string list that saveZones writes, for the zones getter.
     */
    class ZoneListToken : TypeToken<List<String?>?>()

    init {
        Preconditions.checkNotNull(context, "mContext cannot be null")
        this.dbHelper = AppDatabaseHelper(context)
        /**
         * Mode 0 is Context.MODE_PRIVATE, so only this app can open the file.
         */
        this.prefs = context.getSharedPreferences("QUp", 0)
        /**
         * The legacy copy runs only while "QUp.db" exists, and the coroutine deletes the file at
         * its end. A completed copy therefore happens once. A copy that throws before
         * deleteDatabase leaves the file, so the next construction tries again.
         */
        if (context.getDatabasePath("QUp.db").exists()) {
            // copy the legacy database into the current one in the background, then delete it
            CoroutineScope(Dispatchers.IO).launch {
                // This local helper shadows the dbHelper field: rows are read from the legacy file
                // through it, while `database` still resolves to the class property, the current
                // store. The constructor returns before the coroutine finishes, so a read made
                // right after construction can miss migrated rows.
                val dbHelper = LegacyDbHelper(context)
                // Driver info is copied only when the legacy store returns a row; otherwise the
                // current driver row is left as it is.
                val info = DriverDao.readDriverInfo(dbHelper.writableDatabase)
                if (info != null) {
                    DriverDao.saveDriverInfo(database, info)
                }
                // Legacy location rows are passed field by field (book id, latitude, longitude).
                // The two track tables below need Location objects instead.
                for (location in LocationTrackDao.getLegacyLocations(dbHelper.writableDatabase)) {
                    LocationTrackDao.saveLegacyLocation(
                        database,
                        location.bookId,
                        location.lat,
                        location.lng
                    )
                }
                // Each track row is rebuilt as a Location with provider "db", because
                // insertLocationTrack takes a Location. Only latitude, longitude and book id carry
                // over; time, speed and accuracy are not copied.
                for (place in BookingDao.INSTANCE.getLocationTrack(dbHelper.writableDatabase)) {
                    val l = Location("db")
                    l.setLatitude(place.lat)
                    l.setLongitude(place.lng)
                    BookingDao.INSTANCE.insertLocationTrack(database, l, place.bookId)
                }
                // The same rebuild is done for the on-the-way track table, written through
                // insertLocationTrackOtw, the call that updateBookLocation also uses.
                for (place in BookingDao.INSTANCE.getLocationTrackOtw(dbHelper.writableDatabase)) {
                    val l = Location("db")
                    l.setLatitude(place.lat)
                    l.setLongitude(place.lng)
                    BookingDao.INSTANCE.insertLocationTrackOtw(database, l, place.bookId)
                }
                // The legacy helper is closed before deleteDatabase, so the file is not removed
                // while this code still holds a connection to it.
                dbHelper.close()
                context.deleteDatabase("QUp.db")
            }
        }
        /**
         * Unlike the block above, this step finishes before the constructor returns. It reads the
         * fleet id from device.db, closes that helper, writes the id into the current device table
         * and deletes the old file.
         */
        if (context.getDatabasePath("device.db").exists()) {
            val deviceDbHelper: SQLiteOpenHelper = OldDeviceDbHelper(context)
            val s1 = OldDeviceDbHelper.readFleetId(deviceDbHelper.readableDatabase)
            deviceDbHelper.close()
            DeviceDao.setFleetId(database, s1)
            context.deleteDatabase("device.db")
        }
    }

    override fun getAccessToken(): String? {
        return DeviceDao.getAccessToken(database)
    }

    fun deleteReceipt(bookId: String) {
        ReceiptDao.deleteReceipt(database, bookId)
    }

    /**
     * Each access calls dbHelper.openWritableDatabase(). Code that makes many DAO calls in a row,
     * such as saveLoginReply, reads it once into a local.
     */
    val database: SQLiteDatabase
        get() = dbHelper.openWritableDatabase()

    fun getDriverFields(): HashMap<String, String>? {
        return DriverDao.getDriverFields(database)
    }

    /**
     * Use this method to determine if the driver can passed verification screen
     *
     * @param startReservation if the driver clicking on the button in confirm page
     * @return true if driver can pass through, otherwise, false
     */
    fun isVerificationRequired(startReservation: Boolean): Boolean {
        // With no face-mask config stored in FleetInfoStore, every check below is skipped and the
        // method returns true.
        val faceMaskAuth = getFaceMaskAuth()
        if (faceMaskAuth != null) {
            // When the fleet has verification switched off, the method returns true before looking
            // at time.
            if (!faceMaskAuth.isTurnOnVerify) return true
            // Only the confirm-page call checks needToVerify. A missing block, or one with
            // startReservation false, returns true, so no time check is made for reservations that
            // do not ask for it.
            if (startReservation) {
                val needToVerify = faceMaskAuth.needToVerify
                if (needToVerify == null || !needToVerify.startReservation) return true
            }
            // The last verification time is kept per driver and is written by
            // saveVerificationTime. It reads 0 when never saved. A null driver identifier makes
            // the key end in "null", because Kotlin string concatenation prints null that way.
            val lastTime = prefs.getLong(KEY_LAST_TIME_VERIFIED + getDriverIdentifier(), 0)
            val timeRange = faceMaskAuth.timeRangeToVerify

            // The range is in minutes and the clock in milliseconds. For example, timeRange 30
            // gives 1,800,000 ms, and a verification 40 minutes ago (2,400,000 ms) exceeds it, so
            // the result is false. A driver never verified has lastTime 0, so the elapsed time is
            // the whole epoch clock and the result is false. Within the range the method falls
            // through to true.
            if (System.currentTimeMillis() - lastTime > timeRange * 60 * 1000) {
                return false
            }
        }
        return true
    }

    override fun getBooks(): List<Booking2>? {
        return BookingDao.INSTANCE.getTripBookings(database)
    }

    fun saveLocationElements(elements: HashMap<Long, Double>) {
        LocationTrackDao.saveLocationElements(database, elements)
    }

    fun isContactLessChange(): Boolean {
        return FleetInfoStore.INSTANCE.isContactLessChange(database)
    }

    fun getDriverId(): String? {
        return DriverDao.getDriverId(database)
    }

    fun getVehiclePosition(id: String?): Int {
        return VehicleDao.getVehiclePosition(database, id)
    }

    override fun clearDriverInfo() {
        DriverDao.clearDriverInfo(database)
    }

    fun isFirstFaceMaskWarning(bookId: String): Boolean {
        // This key is per booking, not per driver. deleteBook removes it, so a booking id that
        // comes back after deletion warns again.
        val key = KEY_FACE_MASK_WARNING + bookId
        val isFirst = prefs.getBoolean(key, true)
        // Only the first call for a key returns true. apply() updates the in-memory preferences at
        // once and writes to disk later, so an immediate second call already returns false.
        if (isFirst) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isFirst
    }

    fun getDeviceToken(): String? {
        return FleetInfoStore.INSTANCE.getSosDefaultPhone(database)
    }

    fun getServerUrl(): String? {
        // Reads the same DeviceDao.getServerName value that getSocketServer returns.
        return DeviceDao.getServerName(database)
    }

    fun getRoundingForCurrency(currency: String?): FleetInfo.CurrencyRule? {
        return FleetInfoStore.INSTANCE.getRoundingForCurrency(database, currency)
    }

    override fun saveReceipt(receipt: Booking) {
        ReceiptDao.saveReceipt(database, receipt)
    }

    fun getAccountSettings(): FleetInfo.About? {
        return FleetInfoStore.INSTANCE.getAboutSetting(database)
    }

    /**
     * Reads the max dispatch distance, the value saveRate and saveLoginReply store.
     */
    fun getRateValue(): Double? {
        return FleetInfoStore.INSTANCE.getMaxDispatchDistance(database)
    }

    fun getVehicle(): Vehicle? {
        return VehicleDao.getVehicle(database)
    }

    fun saveFaceMaskAuth(faceMaskAuth: FleetInfo.FaceMaskAuth) {
        FleetInfoStore.INSTANCE.saveFaceMaskAuth(database, faceMaskAuth)
    }

    override fun updateVehicleStatus(enabled: Boolean, message: String?, vehicleId: String?) {
        VehicleDao.updateVehicleStatus(database, enabled, message, vehicleId)
    }

    fun getLocale(): String? {
        return FleetInfoStore.INSTANCE.getName(database)
    }

    fun getCardList(): List<Balance>? {
        return FleetInfoStore.INSTANCE.getMaxTransferByCurrencies(database)
    }

    fun getPaymentKey(): String? {
        return FleetInfoStore.INSTANCE.getGoogleKey(database)
    }

    fun addAddition(addition: String) {
        DeviceDao.saveTokenResponse(database, addition)
    }

    override fun getRvsState(): Int {
        return RvsDao.getRvsState(database)
    }

    fun getLocationMode(): String? {
        return DeviceDao.getSignUpNewUrl(database)
    }


    fun isOnline(): Boolean {
        return FleetInfoStore.INSTANCE.isDrvCallPaxBookConfirmReservation(database)
    }

    fun markReminded() {
        DeviceDao.markReminded(database)
    }

    override fun deleteTrip(tripId: String) {
        TripManager.deleteTrip(database, tripId)
    }


    fun getMessages(bookId: String): ArrayList<Message>? {
        return BookingDao.INSTANCE.getMessages(database, bookId)
    }

    fun getCards(): List<Balance>? {
        return FleetInfoStore.INSTANCE.getWarningByCurrencies(database)
    }

    /**
     * Writes the booking's arrived time, which getBookTimestamp reads back.
     */
    fun setBookTimestamp(bookId: String, timestamp: Long) {
        BookingDao.INSTANCE.updateArrivedTime(database, bookId, timestamp)
    }

    fun getBookTimestamp(bookId: String): Long {
        return BookingDao.INSTANCE.getArrivedTime(database, bookId)
    }

    fun getPlaybackSettings(): FleetInfo.PlaybackSetting? {
        return FleetInfoStore.INSTANCE.getPlaybackSetting(database)
    }

    fun getWorkingTimeRange(): Pair<String, String>? {
        return FleetInfoStore.INSTANCE.getWorkingTimeRange(database)
    }

    fun saveAdditionalRequirements(addlRequire: ArrayList<FilterOption>) {
        // The list is stored as JSON under a per-driver key, and additionalRequirements decodes
        // it. Each call replaces the whole saved list for the current driver.
        val vehListString = Gson().toJson(addlRequire)
        val editor = prefs.edit()
        editor.putString(KEY_ADDL_REQUIRE + getDriverIdentifier(), vehListString)
        editor.apply()
    }

    fun saveAuthConfig(config: FleetInfo.About?) {
        FleetInfoStore.INSTANCE.saveAboutSetting(database, config)
    }

    fun getOperatorSettings(): CashWalletSetting? {
        return FleetInfoStore.INSTANCE.getCashWalletSetting(database)
    }

    fun getTripCount(): Int {
        return BookingDao.INSTANCE.countPendingBookings(database)
    }

    fun hasVehicle(id: String): Boolean {
        return VehicleDao.hasVehicle(database, id)
    }

    /**
     * Writes the provider setting that isPushEnabled reads back.
     */
    fun setPushEnabled(enabled: Boolean) {
        DeviceDao.setProviderSetting(database, enabled)
    }

    fun saveOperatorSettings(model: CashWalletSetting) {
        FleetInfoStore.INSTANCE.saveCashWalletSetting(database, model)
    }

    fun isWaitingReview(): Boolean {
        return FleetInfoStore.INSTANCE.isAddBannerAdsEnabled(database)
    }

    fun getUnreadTripCount(): Int {
        return TripManager.getTripCount(database)
    }

    /**
     * Reads the auto-register flag that setLocationEnabled writes.
     */
    fun isLocationEnabled(): Boolean {
        return DeviceDao.isAutoRegister(database)
    }

    fun updateAvatar(avatar: String) {
        DriverDao.updateAvatar(database, avatar)
    }

    fun saveCardId(id: String) {
        DeviceDao.saveCardId(database, id)
    }

    fun isActive(): Boolean {
        return FleetInfoStore.INSTANCE.isCancelWOD(database)
    }

    fun getSubscriptionId(): String? {
        return DeviceDao.getSignUpCompletedUrl(database)
    }

    fun isDriverOnline(): Boolean {
        return DriverDao.isDriverOnline(database)
    }

    fun updateBookTags(bookId: String, email: Boolean, tags: List<String>?) {
        BookingDao.INSTANCE.updatePhotos(database, bookId, email, tags)
    }

    fun saveDriverStatus(model: DriverSettings) {
        FleetInfoStore.INSTANCE.saveBankingSetting(database, model)
    }

    fun getDriverStatus(): DriverSettings? {
        return FleetInfoStore.INSTANCE.getBankingSetting(database)
    }

    fun getVehicleOperation(): ProfileInfo? {
        return VehicleDao.getVehicleOperation(database)
    }

    /**
     * Reads the notify-market flag that setNotificationsEnabled writes; isDebugMode reads a
     * different DeviceDao flag.
     */
    fun isSettingEnabled(): Boolean {
        return DeviceDao.isNotifyMarket(database)
    }

    fun saveDriverPreferences(
        getDestination: Boolean?,
        shareTrip: Boolean?,
        useOdometer: Boolean?,
        tripRequestCall: Boolean?,
        tripRequestTimeToLive: Int?,
        tripRequestCheckInterval: Int?,
        tripStatus: Boolean?,
        maximumDecline: Int?,
        skipOdometerReading: Boolean?,
        drivingType: Boolean?
    ) {
        FleetInfoStore.INSTANCE.updateFleetFlags(
            database, getDestination, shareTrip, useOdometer, tripRequestCall,
            tripRequestTimeToLive, tripRequestCheckInterval, tripStatus, maximumDecline, skipOdometerReading,
            drivingType
        )
    }

    fun saveCurrencies(currencies: List<Currency>?) {
        DriverDao.saveCurrencies(database, currencies)
    }

    fun getFleetServers(): Array<String>? {
        return DeviceDao.getServerUrls(database)
    }

    fun getDriverEmail(): String? {
        return DriverDao.getDriverEmail(database)
    }

    fun isReferralPending(): Boolean {
        return FleetInfoStore.INSTANCE.isMultiGateway(database)
    }

    fun saveCurrency(currency: Currency) {
        DriverDao.saveCurrency(database, currency)
    }

    fun saveDriverInfo(driverInfo: Balance2) {
        DriverDao.saveDriverInfo(database, driverInfo)
    }

    fun isReferralEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isCashExcessFlow(database)
    }

    fun getCard(card: String): PaymentGateway? {
        return FleetInfoStore.INSTANCE.getPaymentMethodByType(database, card)
    }

    fun isReferralActive(): Boolean {
        return FleetInfoStore.INSTANCE.isIntercityActive(database)
    }

    fun saveBookReason(bookId: String, location: Address2?) {
        BookingDao.INSTANCE.updateDestination(database, bookId, location)
    }

    fun saveOnlineSettings(settings: FleetInfo?) {
        FleetInfoStore.INSTANCE.saveFleetInfo(database, settings)
    }

    fun getCurrencyList(): List<Currency>? {
        return DriverDao.getCurrencyList(database)
    }

    fun getAllowedNumbers(): Array<String>? {
        return DeviceDao.getClientCredentials(database)
    }

    fun isVehicleRequired(): Boolean {
        return VehicleDao.isVehicleRequired(database)
    }

    fun setBookFlag(bookId: String, status: Boolean) {
        BookingDao.INSTANCE.updateDispatchImmediate(database, bookId, status)
    }

    /** The fleet check's result for [fleetCode] at [server]; see [DeviceDao.saveFleetRegistration]. */
    fun saveFleetRegistration(
        fleetCode: String,
        isPassword: Boolean?,
        isSmsVerify: Boolean,
        regBy: Int,
        isActive: Boolean,
        server: String,
        country: String?,
        countryCode: String?,
        showSignUpLink: Boolean,
        termAndPolicy: TermAndPolicy?,
        fleetToken: String?,
        signupModule: String?
    ) {
        DeviceDao.saveFleetRegistration(
            database, fleetCode, isPassword, isSmsVerify, regBy,
            isActive, server, country, countryCode, showSignUpLink, termAndPolicy, fleetToken, signupModule
        )
    }

    /** 1 when the fleet signs drivers in by user name and password, else by phone (device.p_reg_by). */
    fun getLoginType(): Int {
        return DeviceDao.getLoginType(database)
    }

    /** The fleet's no-show rule. */
    fun getCountDownState(): CountDownState? {
        return FleetInfoStore.INSTANCE.getNoShowSetting(database)
    }

    fun getVehicleIndex(): Int {
        return VehicleDao.getVehicleIndex(database)
    }

    fun getSignUpUrl(): String? {
        return DeviceDao.getSignUpUrl(database)
    }

    fun isFleetActive(): Boolean {
        return DeviceDao.isFleetActive(database)
    }

    /** Empties the cached user and fleet settings (UserSetting, FleetSetting). */
    fun clearSettings() {
        dbHelper.clearSettings(database)
    }

    /** The report server, base of every report call. */
    fun getServerReport(): String? {
        return DeviceDao.getServerReport(database)
    }

    /** The socket server the app signs in on. */
    fun getSocketServer(): String? {
        return DeviceDao.getServerName(database)
    }

    /**
     * Keeps what a signed-in login reply carries, so that the store reads back what the server returned:
     * the driver (the reply's profile, completed by what [request] signed in with: phone or user name and
     * password, push token, device id, fleet), the driver's details and vehicle, the REST, report and menu server URLs
     * the reply names, the map provider token, and the fleet's settings and currencies. The phone and its country stay as
     * sign-in saved them (the country as the screen's Gson form).
     */
    fun saveLoginReply(request: JSONObject, reply: ResponseData) {
        // The connection is fetched once, so every write below uses one database object instead of
        // calling the getter about twenty times.
        val db = database
        // A reply without a driver still yields a blank Balance2, so the sign-in values from the
        // request are saved even then.
        val driver = reply.driver ?: Balance2()
        // optString returns "" for a missing key, and ifEmpty turns that into null. A field absent
        // from both reply and request is therefore stored as null rather than empty. A value the
        // reply already carries is never replaced by the request's.
        if (driver.fleetId.isNullOrEmpty()) driver.fleetId = request.optString("fleetId").ifEmpty { null }
        if (driver.imei.isNullOrEmpty()) driver.imei = request.optString("ime").ifEmpty { null }
        if (driver.deviceToken.isNullOrEmpty()) driver.deviceToken = request.optString("regId").ifEmpty { null }
        // User name and password come from the request only when it has the key and the reply left
        // the field empty. Unlike the lines above, an empty request value is kept as "" here.
        if (request.has("username") && driver.userName.isNullOrEmpty()) driver.userName = request.optString("username")
        if (request.has("password") && driver.password.isNullOrEmpty()) driver.password = request.optString("password")
        // The request's phone object is used only when present and the reply has no phoneFormat. A
        // number or country missing inside it becomes "".
        request.optJSONObject("phone")?.let { phone ->
            if (driver.phoneFormat == null) {
                driver.phoneFormat = Balance2.PhoneFormat(phone.optString("number"), phone.optString("country"))
            }
        }
        DriverDao.saveDriverInfo(db, driver)
        reply.driverDetails?.let { DriverDao.saveDriverSettings(db, it) }
        reply.vehicle?.let { VehicleDao.saveVehicle(db, it) }
        reply.operation?.let { VehicleDao.saveVehicleOperation(db, it) }
        reply.urlDispatch?.let { DeviceDao.setDispatchUrl(db, it) }
        // Only URLs the reply actually names are put, so absent ones keep the value already stored
        // in the device table.
        val urls = ContentValues()
        reply.urlReport?.let { urls.put("server_report", it) }
        reply.urlMenu?.let { urls.put("server_menu_api", it) }
        reply.tokenMapProvider?.let { urls.put("tokenMapProvider", it) }
        // This acts as an upsert on the device table. Every row is updated (null where clause),
        // and a row is inserted only if none existed. With none of the three fields in the reply,
        // the table is not touched.
        if (urls.size() > 0 && db.update("device", urls, null, null) == 0) db.insert("device", null, urls)
        reply.fleetInfo?.let { FleetInfoStore.INSTANCE.saveFleetInfo(db, it) }
        // Stored through saveRate, so getRateValue returns this max dispatch distance.
        reply.maxDispatchDistance?.let { saveRate(it) }
        reply.referralInfo?.let { FleetInfoStore.INSTANCE.saveReferralInfoModel(db, it) }
        reply.referral?.let { FleetInfoStore.INSTANCE.saveReferralModel(db, it) }
        // Only the number of vehicles is kept, not the list itself; getVehicleCount reads it.
        reply.vehicles?.let { VehicleDao.setVehicleCount(db, it.size) }
        reply.vehicleTypes?.let { VehicleDao.saveVehicleTypes(db, it) }
        // The banking and cash-wallet settings are also written to their own stores after the
        // whole fleetInfo is saved. getDriverStatus and getOperatorSettings read from those
        // stores.
        reply.fleetInfo?.bankingSetting?.let { FleetInfoStore.INSTANCE.saveBankingSetting(db, it) }
        reply.fleetInfo?.cashWalletSetting?.let { FleetInfoStore.INSTANCE.saveCashWalletSetting(db, it) }
        reply.currencies?.let { DriverDao.saveCurrencies(db, it) }
        // The device table's user name follows the driver's, which may have come from the request
        // above. getServerName reads it back.
        driver.userName?.let { DeviceDao.setUserName(db, it) }
    }

    fun getCurrencyOptions(): List<Currency>? {
        return FleetInfoStore.INSTANCE.getFleetCurrencies(database)
    }


    fun isSmsEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isVoipPassengerMobileEnabled(database)
    }

    fun updateProfile(
        code: String?,
        user: String?,
        provider: String?,
        token: String?,
        index: String?,
        value: String?
    ) {
        DriverDao.updateProfile(database, code, user, provider, token, index, value)
    }

    fun saveServerUrl(url: String) {
        FleetInfoStore.INSTANCE.saveFounderFundUrl(database, url)
    }

    fun getCurrency(): Currency? {
        return DriverDao.getCurrency(database)
    }

    fun getDistanceRate(): Double? {
        return FleetInfoStore.INSTANCE.getIntercityTripTimeRange(database)
    }

    fun isDriverVerified(): Boolean {
        return DriverDao.isDriverVerified(database)
    }

    fun saveEmail(email: String) {
        DriverDao.saveEmail(database, email)
    }

    fun setGuideNum(guideNum: Int) {
        DeviceDao.setGuideNum(database, guideNum)
    }

    fun getCountryCode(): String? {
        return FleetInfoStore.INSTANCE.getAccept(database)
    }

    fun getLocaleName(pure: Boolean): String? {
        return FleetInfoStore.INSTANCE.getStaticKey(database, pure)
    }

    fun hasVehicleName(vehicleName: String?): Boolean {
        return VehicleDao.hasVehicleName(database, vehicleName)
    }

    fun saveBookTaxes(bookId: String, taxes: List<Address2>?) {
        BookingDao.INSTANCE.updateExtraDestinations(database, bookId, taxes)
    }

    fun setRvsState(state: Int) {
        RvsDao.setRvsState(database, state)
    }

    fun getSessionToken(): String? {
        return FleetInfoStore.INSTANCE.getUnitDistance(database)
    }

    fun getVehicleId(): String? {
        return VehicleDao.getVehicleId(database)
    }

    fun isRvsEnabled(): Boolean {
        return RvsDao.isRvsEnabled(database)
    }

    fun clearLoginState() {
        DeviceDao.clearLoginState(database)
    }

    fun saveTrips(filterOptions: List<Booking2>?, driverToken: String?) {
        BookingDao.INSTANCE.assignTripToBookings(database, filterOptions, driverToken)
    }

    fun isVerifiedUser(): Boolean {
        return FleetInfoStore.INSTANCE.isIntercityShowRequestTabOnDriverApp(database)
    }

    /**
     * Returns the guide number that setGuideNum writes; clearAllData sets it to 0.
     */
    fun getFleetId(): Int {
        return DeviceDao.getGuideNum(database)
    }

    fun isFirstFaceMaskVerify(): Boolean {
        // This flag is per driver, so each driver signing in on the device sees the first-verify
        // path once.
        val key = KEY_IS_FIRST_MASK_FACE_VERIFY + getDriverIdentifier()
        val isFirst = prefs.getBoolean(key, true)
        if (isFirst) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isFirst
    }

    fun setLanguage(language: String) {
        DriverDao.setLanguage(database, language)
    }

    fun saveTripList(trips: List<Trip>?) {
        TripManager.saveTrips(database, trips)
    }

    fun getDriverPhone(): String? {
        return DriverDao.getDriverPhone(database)
    }

    fun getVehicleInfo(): QueueInfo? {
        return VehicleDao.getVehicleInfo(database)
    }

    fun isDriverRegistered(): Boolean {
        return DriverDao.isDriverRegistered(database)
    }

    fun saveVerificationTime() {
        // Records now for the current driver only. isVerificationRequired measures elapsed minutes
        // from this stamp.
        prefs.edit()
            .putLong(KEY_LAST_TIME_VERIFIED + getDriverIdentifier(), System.currentTimeMillis())
            .apply()
    }

    /**
     * getLoginLanguage reads this stored token back, and saveLoginReply writes the same
     * tokenMapProvider column.
     */
    fun saveTokenMapProvider(tokenMapProvider: String) {
        DeviceDao.setTokenMapProvider(database, tokenMapProvider)
    }

    fun getDriverSettings(): DriverDetails? {
        return DriverDao.getDriverSettings(database)
    }

    fun getReceipt(bookId: String): Booking? {
        return ReceiptDao.getReceipt(database, bookId)
    }

    fun isPaymentVerified(): Boolean {
        return FleetInfoStore.INSTANCE.isEnableDriverDeduc(database)
    }

    fun updateRequiredFiled(isRequired: Boolean) {
        VehicleDao.setVehicleFlag(database, isRequired)
    }

    fun saveRate(rate: Double) {
        FleetInfoStore.INSTANCE.saveMaxDispatchDistance(database, rate)
    }

    fun getDriverNumber(): String? {
        return DriverDao.getDriverNumber(database)
    }

    fun getReferral(): UserSession? {
        return FleetInfoStore.INSTANCE.getReferralModel(database)
    }

    fun hasVehicleSetting(image: String?): Boolean {
        return VehicleDao.hasVehicleSetting(database, image)
    }

    fun saveZones(fileName: ArrayList<String>) {
        // The zone list is stored as JSON under a per-driver key and decoded by the zones getter
        // with ZoneListToken.
        val imageName = Gson().toJson(fileName)
        val editor = prefs.edit()
        editor.putString(KEY_LIST_ZONE + getDriverIdentifier(), imageName)
        editor.apply()
    }

    fun saveReceivedMessage(message: Message, bookId: String) {
        BookingDao.INSTANCE.saveReceivedMessage(database, message, bookId)
    }

    fun getDriverName(): String? {
        return DriverDao.getDriverName(database)
    }

    fun getSupportUrl(): String? {
        return FleetInfoStore.INSTANCE.getPhone(database)
    }

    fun hasVehicleModel(vehicleModel: String?): Boolean {
        return VehicleDao.hasVehicleModel(database, vehicleModel)
    }

    fun setDriverRating(rating: Int?) {
        DriverDao.setDriverRating(database, rating)
    }

    fun saveMessages(messages: List<Message>) {
        BookingDao.INSTANCE.replaceMessages(database, messages)
    }

    fun getVehicleList(): Array<String>? {
        return VehicleDao.getVehicleList(database)
    }

    fun getReferralInfo(): ReferralCodeInfo? {
        return FleetInfoStore.INSTANCE.getReferralInfoModel(database)
    }

    fun isVehicleEnabled(): Boolean {
        return VehicleDao.isVehicleEnabled(database)
    }

    fun setMessageRead(messagesId: String, status: Int) {
        BookingDao.INSTANCE.updateMessageStatus(database, messagesId, status)
    }

    fun setLocationEnabled(enabled: Boolean) {
        DeviceDao.setAutoRegister(database, enabled)
    }

    fun getFaceMaskAuth(): FleetInfo.FaceMaskAuth? {
        return FleetInfoStore.INSTANCE.getFaceMaskAuth(database)
    }

    fun getLastVersion(): Int {
        return DeviceDao.getSwStatus(database)
    }

    fun isVehicleVerified(): Boolean {
        return VehicleDao.isVehicleVerified(database)
    }

    fun updatePassword(newPW: String) {
        DriverDao.updatePassword(database, newPW)
    }

    override fun saveTrip(trip: Trip) {
        TripManager.saveTrip(database, trip)
    }

    fun saveVehicleOperation(operation: ProfileInfo, back: Boolean) {
        VehicleDao.saveVehicleOperation(database, operation)
    }

    fun getTokenMapProviders(): Array<String>? {
        return DeviceDao.getPhoneNumberAndCountry(database)
    }

    fun shouldRemindMIUI(): Boolean {
        // This key has no driver suffix, so the reminder shows once per preference file, whichever
        // driver is signed in.
        val key = KEY_REMIND_MI_UI
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    fun hasVehicleAssigned(): Boolean {
        return VehicleDao.hasVehicleAssigned(database)
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        DeviceDao.setNotifyMarket(database, enabled)
    }

    override fun isShowingBanner(): Boolean {
        return FleetInfoStore.INSTANCE.isEnableTransactionFee(database)
    }

    fun saveImageUrl(imagesUrl: String, keyFob: Boolean?, name: String?, phoneNumber: String?) {
        // `name!!` throws NullPointerException when name is null, before anything is written to
        // the device table.
        DeviceDao.saveImageAndLocation(database, imagesUrl, keyFob, name!!, phoneNumber)
    }

    fun getLoginLanguage(): String? {
        // Reads the map-provider token that saveTokenMapProvider and saveLoginReply store.
        return DeviceDao.getTokenMapProvider(database)
    }

    fun shouldRemindRunBackground(): Boolean {
        // This key is device-wide like KEY_REMIND_MI_UI. It is not tied to a driver and is not
        // cleared by any method here.
        val key = KEY_REMIND_RUN_BACKGROUND
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    fun isTermsAccepted(): Boolean {
        return FleetInfoStore.INSTANCE.isEditAvatar(database)
    }

    fun saveBookSetting(bookId: String, orderAutoAcceptance: ShipmentOrder?) {
        BookingDao.INSTANCE.updateDeliveryInfo(database, bookId, orderAutoAcceptance)
    }

    override fun getTripsByStatus(tripId: String, status: Trip.TripStatus): List<Booking2>? {
        return BookingDao.INSTANCE.getBookingsForTripStatus(database, tripId, status)
    }

    fun saveCards(cardList: List<PaymentGateway>?) {
        FleetInfoStore.INSTANCE.savePaymentMethods(database, cardList)
    }

    fun getServerSecret(): String? {
        return DeviceDao.getServerImage(database)
    }

    fun getRvsSetting(): RvsSetting? {
        return RvsDao.getRvsSetting(database)
    }

    fun hasBooks(): Boolean {
        return BookingDao.INSTANCE.hasOngoingBooking(database)
    }

    fun updateReferralInfo(model: ReferralCodeInfo) {
        FleetInfoStore.INSTANCE.updateReferralInfo(database, model)
    }

    override fun setBookIndex(bookId: String, index: Int) {
        BookingDao.INSTANCE.updateStatus(database, bookId, index)
    }

    fun savePhone(phoneNumber: String, country: String) {
        DeviceDao.setPhoneAndCountry(database, phoneNumber, country)
    }

    fun getCardTypes(): Array<String>? {
        return FleetInfoStore.INSTANCE.getWebsiteAndLogo(database)
    }

    fun getServerName(): String? {
        // Reads the device table's user name, which saveUsername and saveLoginReply write.
        return DeviceDao.getUserName(database)
    }

    fun isPushEnabled(): Boolean {
        return DeviceDao.isProviderSetting(database)
    }

    fun saveBookServices(bookReferenceId: String?, services: ArrayList<ServiceItem>) {
        BookingDao.INSTANCE.updateAdditionalServices(database, bookReferenceId, services)
    }

    override fun hasTripStatus(tripId: String, status: Int): Boolean {
        return BookingDao.INSTANCE.finishTripIfIdle(database, tripId, status)
    }

    fun setVersion(version: Int) {
        // setVersion writes the queue index, and getCounter reads it back.
        DeviceDao.setQueueIndex(database, version)
    }

    fun getRewardCount(): Int {
        return FleetInfoStore.INSTANCE.getHeatMapInterval(database)
    }

    fun getDeviceName(): String? {
        return DeviceDao.getMapsUrl(database)
    }


    fun saveServicesTypes(serviceTypes: ArrayList<FilterOption>) {
        val serviceTypesJson = Gson().toJson(serviceTypes)
        val editor = prefs.edit()
        editor.putString(KEY_SERVICES_TYPE + getDriverIdentifier(), serviceTypesJson)
        editor.apply()
    }

    override fun setRvsEnabled(enabled: Boolean) {
        RvsDao.setRvsEnabled(database, enabled)
    }

    fun saveReferral(referral: UserSession) {
        FleetInfoStore.INSTANCE.saveReferralModel(database, referral)
    }

    fun getDriverAvatar(): String? {
        return DriverDao.getDriverAvatar(database)
    }

    fun getFleetCode(): String? {
        return DeviceDao.getMenuApiUrl(database)
    }

    fun isBlocked(): Boolean {
        return FleetInfoStore.INSTANCE.isShowTotalFareWithoutPromotionOnDriverApp(database)
    }

    fun setBookEnabled(bookId: String, enabled: Boolean) {
        BookingDao.INSTANCE.updateShareTimeout(database, bookId, enabled)
    }

    override fun saveBook(book: Booking2) {
        BookingDao.INSTANCE.updateBooking(database, book)
    }

    fun saveReferralInfo(referralInfo: ReferralCodeInfo) {
        FleetInfoStore.INSTANCE.saveReferralInfoModel(database, referralInfo)
    }

    fun getGeneralSetting(): FleetInfo.GeneralSetting? {
        return FleetInfoStore.INSTANCE.getGeneralSetting(database)
    }

    fun getFleetToken(): String? {
        return DeviceDao.getFleetToken(database)
    }

    fun isRewardEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isCashPaymentActive(database)
    }

    fun saveBookLocations(
        bookId: String,
        address: Boolean,
        isForUpdate: Boolean,
        markers: DoubleArray?
    ) {
        BookingDao.INSTANCE.updateShareLocation(database, bookId, address, isForUpdate, markers)
    }

    override fun getTrip(id: String): Trip? {
        return TripManager.getTrip(database, id)
    }

    fun saveRvsSetting(rvsSetting: RvsSetting) {
        RvsDao.saveRvsSetting(database, rvsSetting)
    }

    fun getCounter(): Int {
        return DeviceDao.getQueueIndex(database)
    }

    fun getSupportName(): String? {
        return DeviceDao.getSignUpModule(database)
    }

    fun isDebugMode(): Boolean {
        return DeviceDao.isSettingEnabled(database)
    }

    fun setVehicleCount(vehicleCount: Int) {
        VehicleDao.setVehicleCount(database, vehicleCount)
    }

    override fun setVehicleIndex(index: Int) {
        VehicleDao.setVehicleIndex(database, index)
    }

    fun saveNumber(number: String) {
        DeviceDao.setSosNumber(database, number)
    }

    fun getAlertCode(): Int {
        return FleetInfoStore.INSTANCE.getDriverAppAlert(database)
    }

    fun getDeviceId(): String? {
        return DeviceDao.getSosNumber(database)
    }

    fun isFirstLaunch(): Boolean {
        return DeviceDao.isAccessTokenExpired(database)
    }

    fun setBookOptions(
        bookId: String,
        status: Boolean,
        rate: Int?,
        showZoomControls: Boolean
    ) {
        BookingDao.INSTANCE.updateArrivingState(database, bookId, status, rate, showZoomControls)
    }

    override fun resetDriver() {
        DriverDao.resetDriver(database)
    }

    fun saveSmsMarketing(smsMarketing: SmsMarketingSetting) {
        FleetInfoStore.INSTANCE.saveSmsMarketing(database, smsMarketing)
    }


    fun getSupportPhone(): String? {
        return DeviceDao.getFleetId(database)
    }

    fun isPaymentRequired(): Boolean {
        return FleetInfoStore.INSTANCE.isSosDriverEnabled(database)
    }

    fun setBookStatus(bookId: String, status: Int) {
        BookingDao.INSTANCE.startTrip(database, bookId, status)
    }

    /**
     * Gives the same result as getLocaleName(false).
     */
    override fun getKey(): String? {
        return FleetInfoStore.INSTANCE.getStaticKey(database, false)
    }

    fun saveServerSettings(
        server: String,
        serverName: String,
        fleetId: String,
        deviceId: Int,
        timeout: Boolean?,
        newServerLocation: String,
        newServerReport: String,
        client_id: String,
        client_secret: String,
        signUp: String,
        image: String?,
        port: String?,
        end: String?
    ) {
        DeviceDao.saveServerConfig(
            database, server, serverName, fleetId, deviceId, timeout, newServerLocation, newServerReport,
            client_id, client_secret, signUp, image, port, end
        )
    }

    fun getServerKey(): String? {
        return DeviceDao.getDispatchUrl(database)
    }

    fun getVehicleData(): OperatingRule? {
        return VehicleDao.getVehicleData(database)
    }

    fun isRouteEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isDriverSettlement(database)
    }

    fun setTripStatus(tripId: String, status: Int) {
        BookingDao.INSTANCE.updateStatusByTrip(database, tripId, status)
    }

    /**
     * Delete the booking
     *
     * @param referenceId the id of the booking
     */
    override fun deleteBook(referenceId: String) {
        // The booking row is deleted first. Then the booking's one-time face-mask warning key is
        // removed, so the preference file does not keep keys for deleted bookings.
        BookingDao.INSTANCE.deleteBooking(database, referenceId)
        val key = KEY_FACE_MASK_WARNING + referenceId
        prefs.edit().remove(key).apply()
    }

    fun saveServerUrls(
        secret: String?,
        username: String?,
        password: String?,
        version: String?,
        edit: String?,
        money: String?,
        distance: String?
    ) {
        DeviceDao.saveServerUrls(database, secret, username, password, version, edit, money, distance)
    }

    fun isPhoneVerified(): Boolean {
        return FleetInfoStore.INSTANCE.isDocumentMenu(database)
    }

    fun hasUnverifiedEmail(): Boolean {
        return FleetInfoStore.INSTANCE.isStandInQueue(database)
    }

    fun hasPendingVerification(): Boolean {
        return FleetInfoStore.INSTANCE.isSwitchMap(database)
    }

    fun updateTripStatus(tripId: String, status: Trip.TripStatus) {
        TripManager.updateTripStatus(database, tripId, status)
    }

    override fun isCardLinked(): Boolean {
        return FleetInfoStore.INSTANCE.isLicensePlate(database)
    }

    fun saveLocation(place: Location?) {
        LocationTrackDao.saveLocation(database, place)
    }

    fun getRatingCount(): Int {
        return FleetInfoStore.INSTANCE.getForceOpenValue(database)
    }

    fun hasPendingUpdate(): Boolean {
        return FleetInfoStore.INSTANCE.isVoipCallCCEnabled(database)
    }

    fun hasCompletedSetup(): Boolean {
        return FleetInfoStore.INSTANCE.isMarketplaceFleet(database)
    }

    override fun saveMessage(message: Message, bookId: String) {
        BookingDao.INSTANCE.saveSentMessage(database, message, bookId)
    }

    fun saveBookLocation(currentPos: Location, bookId: String?) {
        BookingDao.INSTANCE.insertLocationTrack(database, currentPos, bookId)
    }

    fun getRateValueFor(id: String?): Double {
        return FleetInfoStore.INSTANCE.getPaymentLimitForCurrency(database, id)
    }

    fun getServerLocation(): String? {
        return DeviceDao.getServerLocation(database)
    }

    fun shouldShowHeatMapsInstruction(): Boolean {
        // Same show-once pattern as isFirstFaceMaskWarning, but keyed per driver: true on the
        // first call, false afterwards for that driver.
        val key = KEY_IS_SHOW_HEAT_MAPS_INSTRUCTION + getDriverIdentifier()
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    override fun getBook(referenceId: String): Booking2? {
        return BookingDao.INSTANCE.getBooking(database, referenceId)
    }

    fun updateBookLocation(currentPos: Location, bookId: String?) {
        BookingDao.INSTANCE.insertLocationTrackOtw(database, currentPos, bookId)
    }

    val additionalRequirements: ArrayList<FilterOption?>?
        get() {
            // With no saved value the read falls back to "", which Gson parses to null. Callers
            // therefore get null, not an empty list, until saveAdditionalRequirements has run for
            // the current driver identifier.
            val json = prefs.getString(KEY_ADDL_REQUIRE + getDriverIdentifier(), "")
            return Gson().fromJson(json, ServiceListToken().type)
        }

    fun getCurrentTrip(): Trip? {
        return TripManager.getCurrentTrip(database)
    }

    fun shouldShowWelcomeMessage(): Boolean {
        val key = KEY_IS_SHOW_MESSAGE_WELCOME + getDriverIdentifier()
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    override fun getCurrentCount(): Int {
        return FleetInfoStore.INSTANCE.getGoogleAddress(database)
    }

    fun saveUsername(username: String) {
        DeviceDao.setUserName(database, username)
    }

    fun getTripBooks(tripId: String): List<Booking2>? {
        return BookingDao.INSTANCE.getBookingsForTrip(database, tripId)
    }

    fun getVehicleCount(): Int {
        return VehicleDao.getVehicleCount(database)
    }

    fun isSignupComplete(): Boolean {
        return FleetInfoStore.INSTANCE.isPaymentLimitEnabled(database)
    }


    fun saveVehicle(vehicle: Vehicle) {
        VehicleDao.saveVehicle(database, vehicle)
    }

    fun getTrackBooks(tripId: String, status: Trip.TripStatus): List<Booking2>? {
        return BookingDao.INSTANCE.getBookingsByTripOrder(database, tripId, status)
    }

    fun getServerVersion(): Int {
        return DeviceDao.getServerVersion(database)
    }

    fun isFleetRegistered(): Boolean {
        return DeviceDao.isFleetRegistered(database)
    }

    override fun updateTrip(trip: Trip) {
        TripManager.updateTrip(database, trip)
    }

    fun saveVehicleTypes(vehicleTypes: List<VehicleType>) {
        VehicleDao.saveVehicleTypes(database, vehicleTypes)
    }

    fun getBooksInRange(start: Int, end: Int): List<Booking2>? {
        return BookingDao.INSTANCE.getBookingsPage(database, start, end)
    }

    fun getTermsAndPolicy(): TermAndPolicy? {
        return DeviceDao.getTermAndPolicy(database)
    }

    fun shouldShowToolTip(): Boolean {
        val key = KEY_IS_SHOW_TOOL_TIP + getDriverIdentifier()
        // Per-driver show-once flag: the default true is returned once and then replaced with
        // false.
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    override fun hasVehicleType(vehicleType: String?): Boolean {
        return VehicleDao.hasVehicleType(database, vehicleType)
    }

    fun clearBooks() {
        BookingDao.INSTANCE.deleteAllBookings(database)
    }

    fun getActivePaymentMethods(): List<PaymentGateway>? {
        return FleetInfoStore.INSTANCE.getActivePaymentMethods(database)
    }

    fun getTokenProviders(): Array<String>? {
        return DeviceDao.getFleetCountry(database)
    }

    fun shouldShowToolTipAvailable(): Boolean {
        val key = KEY_IS_SHOW_TOOL_TIP_AVAILABLE + getDriverIdentifier()
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    override fun setVehicleInfo(info: QueueInfo?) {
        VehicleDao.setVehicleInfo(database, info)
    }

    /**
     * Only database state is reset here (the repository also resets Linphone). SharedPreferences is not touched, so
     * per-driver one-shot flags, saved lists and verification times survive this call.
     */
    fun clearAllData(context: Context) {
        // Card id, expiry and guide number are reset through DeviceDao before
        // dbHelper.clearAllTables runs. getFleetId reads 0 afterwards.
        DeviceDao.resetExpiry(database)
        DeviceDao.clearCardId(database)
        DeviceDao.setGuideNum(database, 0)
        dbHelper.clearAllTables()
    }

    val servicesTypes: ArrayList<FilterOption?>?
        get() {
            // Returns null until saveServicesTypes has stored a list for the current driver; the
            // key is read with the same "" fallback as additionalRequirements.
            val json = prefs.getString(KEY_SERVICES_TYPE + getDriverIdentifier(), "")
            return Gson().fromJson(json, ServiceTypeListToken().type)
        }

    fun getCardId(): String? {
        return DeviceDao.getCardId(database)
    }

    fun shouldShowToolTipFilter(): Boolean {
        val key = KEY_IS_SHOW_TOOL_TIP_FILTER + getDriverIdentifier()
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    override fun isFaceMaskRequired(): Boolean {
        return FleetInfoStore.INSTANCE.isIntercityShowPreferredTabOnDriverApp(database)
    }

    fun resetBookings() {
        BookingDao.INSTANCE.deleteInactiveBookings(database)
    }

    fun getTripsInRange(start: Int, end: Int): List<Trip>? {
        return TripManager.getTripsInRange(database, start, end)
    }

    fun getLocationTrack(): TrackSummary? {
        return LocationTrackDao.getLocation(database)
    }

    fun shouldShowToolTipMessages(): Boolean {
        val key = KEY_IS_SHOW_TOOL_TIP_MESSAGES + getDriverIdentifier()
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    override fun addBooking(book: Booking2): Boolean {
        return BookingDao.INSTANCE.saveBooking(database, book)
    }

    fun resetDatabase(context: Context) {
        // Has the same effect as clearSettings: only dbHelper.clearSettings runs, and tables and
        // preferences are otherwise kept.
        dbHelper.clearSettings(database)
    }

    fun getBookData(bookId: String): TrackSummary? {
        return BookingDao.INSTANCE.getTrackSummary(database, bookId)
    }


    fun shouldShowToolTipMore(): Boolean {
        val key = KEY_IS_SHOW_TOOL_TIP_MORE + getDriverIdentifier()
        val isShow = prefs.getBoolean(key, true)
        if (isShow) {
            prefs.edit().putBoolean(key, false).apply()
        }
        return isShow
    }

    override fun setBookRange(bookId: String, start: Int, end: Int) {
        BookingDao.INSTANCE.updateBookRange(database, bookId, start, end)
    }

    fun clearReceipts() {
        ReceiptDao.clearReceipts(database)
    }

    fun getBookInfo(bookId: String): TrackSummary? {
        return BookingDao.INSTANCE.getTrackOtwSummary(database, bookId)
    }

    fun getVehicleModel(): String? {
        return VehicleDao.getVehicleModel(database)
    }


    override fun updateNote(bookId: String, note: String) {
        BookingDao.INSTANCE.updateNote(database, bookId, note)
    }

    fun clearTrips() {
        TripManager.clearTrips(database)
    }

    val zones: ArrayList<String?>?
        get() {
            val json = prefs.getString(KEY_LIST_ZONE + getDriverIdentifier(), "")
            // Missing zones decode to null. A change of driver identifier switches to another key,
            // so each driver sees only the zones saved under their own identifier.
            return Gson().fromJson(json, ZoneListToken().type)
        }



    override fun getDriverInfo(): Balance2? {
        return DriverDao.getDriverInfo(database)
    }

    fun deleteBooksForTrip(tripId: String) {
        BookingDao.INSTANCE.deleteBookingsByTrip(database, tripId)
    }

    fun getRoutes(): ArrayList<LocalNotification>? {
        return FleetInfoStore.INSTANCE.getLocalNotifications(database)
    }

    fun getSignupToken(): String? {
        return FleetInfoStore.INSTANCE.getFounderFundUrl(database)
    }

    fun isRatingEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isRatingEnabled(database)
    }

    override fun setVehicleEnabled(status: Boolean) {
        VehicleDao.setVehicleEnabled(database, status)
    }

    fun clearCache() {
        // Clears only the card id. clearAllData does the same and also resets the other device and
        // table state.
        DeviceDao.clearCardId(database)
    }

    fun getDriverRating(): Int {
        return DriverDao.getDriverRating(database)
    }

    /**
     * This value is the suffix for every per-driver preference key. When DriverDao returns null,
     * the keys end in "null", so values saved before a driver row exists share that one key.
     */
    fun getDriverIdentifier(): String? {
        return DriverDao.getDriverIdentifier(database)
    }

    fun isServerConfigured(): Boolean {
        return DeviceDao.isServerConfigured(database)
    }

    companion object {
        /**
         * Each constant is a prefix. remindRunBackground and remindMIUI are used as they stand,
         * firstFaceMaskWarning gets a booking id appended, and all the others get the driver
         * identifier.
         */
        private const val KEY_LAST_TIME_VERIFIED = "lastTimeVerified"
        private const val KEY_IS_FIRST_MASK_FACE_VERIFY = "isFirstMaskFaceVerify"
        private const val KEY_IS_SHOW_TOOL_TIP = "isShowToolTip"
        private const val KEY_IS_SHOW_TOOL_TIP_AVAILABLE = "isShowToolTipAvailable"
        private const val KEY_IS_SHOW_TOOL_TIP_MESSAGES = "isShowToolTipMessages"
        private const val KEY_IS_SHOW_TOOL_TIP_FILTER = "isShowToolTipFilter"
        private const val KEY_IS_SHOW_TOOL_TIP_MORE = "isShowToolTipMore2"
        private const val KEY_IS_SHOW_HEAT_MAPS_INSTRUCTION = "isShowHeatMapsInstruction"
        private const val KEY_IS_SHOW_MESSAGE_WELCOME = "isShowMessageWelcome"
        private const val KEY_REMIND_RUN_BACKGROUND = "remindRunBackground"
        private const val KEY_REMIND_MI_UI = "remindMIUI"
        private const val KEY_FACE_MASK_WARNING = "firstFaceMaskWarning"
        private const val KEY_LIST_ZONE = "ListZone"
        private const val KEY_SERVICES_TYPE = "ListServicesType"
        private const val KEY_ADDL_REQUIRE = "ListAddlRequire"
    }
}
