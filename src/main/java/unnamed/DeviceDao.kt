package unnamed

import android.content.ContentValues
import com.google.gson.Gson
import net.sqlcipher.database.SQLiteDatabase

/**
 * The one row of table `device`: server settings (ServerActivity and the `server.json` asset), the fleet's
 * registration (fleet check), the REST token, and device-wide flags. Columns:
 * - servers: server_name (socket server URL), server_image (name of the chosen server.json entry),
 *   server_location, server_report, server_menu_api, server_sign_up, server_sign_up_new,
 *   server_sign_up_completed, urlDispatch (REST base URL, from the login reply), client_id, client_secret,
 *   swStatus (the server screen's debug switch, 1/0), reset_config, is_config_change (1 once set by hand);
 * - fleet: fleetId, isActive, notifyStatus (fleet asks for a password), p_verify (SMS verification),
 *   p_reg_by (login type, 1 = user name), FCountry, FCountryCode, showSignUpLink, termModel (JSON),
 *   fleetToken, signUpModule, guideNum;
 * - login: userName, phone_number, country, tokenResponse (JSON), expiredAccessToken (ms), expire,
 *   expiredToken, tokenMapProvider;
 * - flags and values: Queue_index, remided, p_setting, notifyMarket, autoRegister, card_ID, SOSNumber,
 *   zones, app_rv_rm.
 */
object DeviceDao {
    private val gson = Gson()

    private fun read(db: SQLiteDatabase, column: String): String? =
        db.rawQuery("SELECT $column FROM device LIMIT 1", null).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
        }

    private fun readInt(db: SQLiteDatabase, column: String): Int = read(db, column)?.toIntOrNull() ?: 0

    private fun readLong(db: SQLiteDatabase, column: String): Long = read(db, column)?.toLongOrNull() ?: 0L

    private fun readFlag(db: SQLiteDatabase, column: String): Boolean = readInt(db, column) == 1

    private fun write(db: SQLiteDatabase, values: ContentValues) {
        if (db.update("device", values, null, null) == 0) db.insert("device", null, values)
    }

    private fun write(db: SQLiteDatabase, column: String, value: String?) {
        val v = ContentValues(); v.put(column, value); write(db, v)
    }

    private fun write(db: SQLiteDatabase, column: String, value: Int) {
        val v = ContentValues(); v.put(column, value); write(db, v)
    }

    private fun flag(value: Boolean?) = if (value == true) 1 else 0

    // ---- servers

    /** The socket server URL ("http://host:port"). */
    fun getServerName(db: SQLiteDatabase): String? = read(db, "server_name")

    /** The name of the `server.json` entry (tab) the servers were taken from. */
    fun getServerImage(db: SQLiteDatabase): String? = read(db, "server_image")

    fun getServerLocation(db: SQLiteDatabase): String? = read(db, "server_location")

    fun getServerReport(db: SQLiteDatabase): String? = read(db, "server_report")

    fun getMenuApiUrl(db: SQLiteDatabase): String? = read(db, "server_menu_api")

    fun getSignUpUrl(db: SQLiteDatabase): String? = read(db, "server_sign_up")

    fun getSignUpNewUrl(db: SQLiteDatabase): String? = read(db, "server_sign_up_new")

    fun getSignUpCompletedUrl(db: SQLiteDatabase): String? = read(db, "server_sign_up_completed")

    /** The location server, used for maps and location services. */
    fun getMapsUrl(db: SQLiteDatabase): String? = read(db, "server_location")

    /** The REST base URL, given by the login reply (`urlDispatch`). */
    fun getDispatchUrl(db: SQLiteDatabase): String? = read(db, "urlDispatch")

    fun setDispatchUrl(db: SQLiteDatabase, url: String?) = write(db, "urlDispatch", url)

    /** [client_id, client_secret] of the OAuth client. */
    fun getClientCredentials(db: SQLiteDatabase): Array<String>? {
        val id = read(db, "client_id") ?: return null
        return arrayOf(id, read(db, "client_secret").orEmpty())
    }

    /** What the server screen shows: [server, fleetId, location server, client secret, report server, entry name]. */
    fun getServerUrls(db: SQLiteDatabase): Array<String>? {
        val server = read(db, "server_name") ?: return null
        return arrayOf(
            server, read(db, "fleetId").orEmpty(), read(db, "server_location").orEmpty(),
            read(db, "client_secret").orEmpty(), read(db, "server_report").orEmpty(), read(db, "server_image").orEmpty()
        )
    }

    /** The server screen's Apply: every server value at once, marked as set by hand (is_config_change). */
    fun saveServerConfig(
        db: SQLiteDatabase,
        server: String,
        serverName: String,
        fleetId: String,
        debug: Int,
        resetConfig: Boolean?,
        location: String,
        report: String,
        clientId: String,
        clientSecret: String,
        signUp: String,
        menuApi: String?,
        signUpCompleted: String?,
        signUpNew: String?
    ) {
        val v = ContentValues()
        v.put("server_name", server)
        v.put("server_image", serverName)
        v.put("fleetId", fleetId)
        v.put("swStatus", debug)
        v.put("reset_config", flag(resetConfig))
        v.put("server_location", location)
        v.put("server_report", report)
        v.put("client_id", clientId)
        v.put("client_secret", clientSecret)
        v.put("server_sign_up", signUp)
        v.put("server_menu_api", menuApi)
        v.put("server_sign_up_completed", signUpCompleted)
        v.put("server_sign_up_new", signUpNew)
        v.put("is_config_change", 1)
        write(db, v)
    }

    /** The seven URLs of a `server.json` entry, in its order (url, location, report, sign-up, menu, sign-up new, completed). */
    fun saveServerUrls(
        db: SQLiteDatabase,
        server: String?,
        location: String?,
        report: String?,
        signUp: String?,
        menuApi: String?,
        signUpNew: String?,
        signUpCompleted: String?
    ) {
        val v = ContentValues()
        v.put("server_name", server)
        v.put("server_location", location)
        v.put("server_report", report)
        v.put("server_sign_up", signUp)
        v.put("server_menu_api", menuApi)
        v.put("server_sign_up_new", signUpNew)
        v.put("server_sign_up_completed", signUpCompleted)
        write(db, v)
    }

    /** Server entry name and location server picked for a server, with the user name and phone it was used with. */
    fun saveImageAndLocation(db: SQLiteDatabase, image: String, resetConfig: Boolean?, location: String, phone: String?) {
        val v = ContentValues()
        v.put("server_image", image)
        v.put("reset_config", flag(resetConfig))
        v.put("server_location", location)
        phone?.let { v.put("phone_number", it) }
        write(db, v)
    }

    fun isServerConfigured(db: SQLiteDatabase): Boolean = readFlag(db, "is_config_change")

    /** The debug switch of the server screen. */
    fun getSwStatus(db: SQLiteDatabase): Int = readInt(db, "swStatus")

    fun isSettingEnabled(db: SQLiteDatabase): Boolean = readFlag(db, "reset_config")

    /** The app revision the server last announced (app_rv_rm), 0 when none. */
    fun getServerVersion(db: SQLiteDatabase): Int = readInt(db, "app_rv_rm")

    // ---- fleet

    fun getFleetId(db: SQLiteDatabase): String? = read(db, "fleetId")

    fun setFleetId(db: SQLiteDatabase, fleetId: String?) = write(db, "fleetId", fleetId)

    /** The fleet check's result for a fleet code, kept until the next check. */
    fun saveFleetRegistration(
        db: SQLiteDatabase,
        fleetId: String,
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
        signUpModule: String?
    ) {
        val v = ContentValues()
        v.put("fleetId", fleetId)
        v.put("notifyStatus", flag(isPassword))
        v.put("p_verify", flag(isSmsVerify))
        v.put("p_reg_by", regBy)
        v.put("isActive", flag(isActive))
        v.put("server_name", server)
        v.put("FCountry", country)
        v.put("FCountryCode", countryCode)
        v.put("showSignUpLink", flag(showSignUpLink))
        v.put("termModel", termAndPolicy?.let { gson.toJson(it) })
        v.put("fleetToken", fleetToken)
        v.put("signUpModule", signUpModule)
        write(db, v)
    }

    /** A fleet is registered once a fleet check stored its id and found it active. */
    fun isFleetRegistered(db: SQLiteDatabase): Boolean =
        !read(db, "fleetId").isNullOrEmpty() && readFlag(db, "isActive")

    fun isFleetActive(db: SQLiteDatabase): Boolean = readFlag(db, "isActive")

    fun isPasswordRequired(db: SQLiteDatabase): Boolean = readFlag(db, "notifyStatus")

    fun isSmsVerify(db: SQLiteDatabase): Boolean = readFlag(db, "p_verify")

    /** 1 = the fleet signs drivers in by user name and password, else by phone. */
    fun getLoginType(db: SQLiteDatabase): Int = readInt(db, "p_reg_by")

    fun isShowSignUpLink(db: SQLiteDatabase): Boolean = readFlag(db, "showSignUpLink")

    /** [country ISO, country calling code] of the fleet. */
    fun getFleetCountry(db: SQLiteDatabase): Array<String>? {
        val country = read(db, "FCountry") ?: return null
        return arrayOf(country, read(db, "FCountryCode").orEmpty())
    }

    fun getTermAndPolicy(db: SQLiteDatabase): TermAndPolicy? =
        read(db, "termModel")?.let { gson.fromJson(it, TermAndPolicy::class.java) }

    fun getFleetToken(db: SQLiteDatabase): String? = read(db, "fleetToken")

    fun getSignUpModule(db: SQLiteDatabase): String? = read(db, "signUpModule")

    fun getGuideNum(db: SQLiteDatabase): Int = readInt(db, "guideNum")

    fun setGuideNum(db: SQLiteDatabase, guideNum: Int) = write(db, "guideNum", guideNum)

    // ---- login

    fun getUserName(db: SQLiteDatabase): String? = read(db, "userName")

    fun setUserName(db: SQLiteDatabase, userName: String?) = write(db, "userName", userName)

    /** [phone number, country ISO] last signed in with. */
    fun getPhoneNumberAndCountry(db: SQLiteDatabase): Array<String>? {
        val number = read(db, "phone_number") ?: return null
        return arrayOf(number, read(db, "country").orEmpty())
    }

    fun setPhoneAndCountry(db: SQLiteDatabase, phone: String, country: String) {
        val v = ContentValues()
        v.put("phone_number", phone)
        v.put("country", country)
        write(db, v)
    }

    /**
     * Keeps the token reply as JSON and when its access token expires (now + expires_in seconds; no expiry
     * when expires_in is absent).
     */
    fun saveTokenResponse(db: SQLiteDatabase, json: String) {
        val token = try {
            gson.fromJson(json, TokenResponse::class.java)
        } catch (e: RuntimeException) {
            null
        }
        val v = ContentValues()
        v.put("tokenResponse", json)
        val expiresIn = token?.expiresIn ?: 0L
        v.put("expiredAccessToken", if (expiresIn > 0) System.currentTimeMillis() + expiresIn * 1000 else 0L)
        write(db, v)
    }

    fun getTokenResponse(db: SQLiteDatabase): TokenResponse? = try {
        read(db, "tokenResponse")?.let { gson.fromJson(it, TokenResponse::class.java) }
    } catch (e: RuntimeException) {
        null
    }

    fun getAccessToken(db: SQLiteDatabase): String? = getTokenResponse(db)?.accessToken

    /** True when there is no access token or it has expired. */
    fun isAccessTokenExpired(db: SQLiteDatabase): Boolean {
        if (getAccessToken(db).isNullOrEmpty()) return true
        val expiry = readLong(db, "expiredAccessToken")
        return expiry != 0L && expiry <= System.currentTimeMillis()
    }

    /** Forgets the REST token and its expiry (sign-out). */
    fun clearLoginState(db: SQLiteDatabase) {
        val v = ContentValues()
        v.putNull("tokenResponse")
        v.put("expiredAccessToken", 0L)
        v.put("expiredToken", 0L)
        write(db, v)
    }

    fun resetExpiry(db: SQLiteDatabase) {
        val v = ContentValues()
        v.put("expire", 0L)
        v.put("expiredToken", 0L)
        v.put("expiredAccessToken", 0L)
        write(db, v)
    }

    /** The map provider's token (menu API and map services send it as "Token <value>"). */
    fun getTokenMapProvider(db: SQLiteDatabase): String? = read(db, "tokenMapProvider")

    fun setTokenMapProvider(db: SQLiteDatabase, token: String?) = write(db, "tokenMapProvider", token)

    // ---- flags and values

    fun getQueueIndex(db: SQLiteDatabase): Int = readInt(db, "Queue_index")

    fun setQueueIndex(db: SQLiteDatabase, index: Int) = write(db, "Queue_index", index)

    fun markReminded(db: SQLiteDatabase) = write(db, "remided", 1)

    fun isReminded(db: SQLiteDatabase): Boolean = readFlag(db, "remided")

    fun isProviderSetting(db: SQLiteDatabase): Boolean = readFlag(db, "p_setting")

    fun setProviderSetting(db: SQLiteDatabase, enabled: Boolean) = write(db, "p_setting", flag(enabled))

    fun isNotifyMarket(db: SQLiteDatabase): Boolean = readFlag(db, "notifyMarket")

    fun setNotifyMarket(db: SQLiteDatabase, enabled: Boolean) = write(db, "notifyMarket", flag(enabled))

    fun isAutoRegister(db: SQLiteDatabase): Boolean = readFlag(db, "autoRegister")

    fun setAutoRegister(db: SQLiteDatabase, enabled: Boolean) = write(db, "autoRegister", flag(enabled))

    fun getCardId(db: SQLiteDatabase): String? = read(db, "card_ID")

    fun saveCardId(db: SQLiteDatabase, id: String?) = write(db, "card_ID", id)

    fun clearCardId(db: SQLiteDatabase) = write(db, "card_ID", null as String?)

    fun getSosNumber(db: SQLiteDatabase): String? = read(db, "SOSNumber")

    fun setSosNumber(db: SQLiteDatabase, number: String?) = write(db, "SOSNumber", number)
}
