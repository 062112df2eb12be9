package unnamed

import android.content.Context
import org.json.JSONObject
import java.io.Serializable

/**
 * The signed-in driver: the profile the login reply carries (`driver` of [ResponseData]) plus what the device
 * signed in with (phone or user name and password, push token, device id). One row of the User table
 * ([DriverDao]); the repository calls it DriverInfo.
 */
data class Balance2(
    var userId: String? = null,
    var fleetId: String? = null,
    var userName: String? = null,
    var password: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var avatar: String? = null,
    var phone: String? = null,
    var phoneFormat: PhoneFormat? = null,
    var imei: String? = null,
    var deviceToken: String? = null,
    var token: String? = null,
    var driverNumber: String? = null,
    var rating: Double = 0.0,
    var language: String? = null,
    var currencyISO: String? = null,
    var currencySymbol: String? = null
) : Serializable {

    /** A phone number split as the server wants it: national number and ISO country. */
    data class PhoneFormat(var number: String? = null, var country: String? = null) : Serializable

    /** Gender code (0 male, 1 female, 2 other); -1 when none is recorded. */
    var gender: Int? = -1

    /** The fleet reviewed the driver's account (login reply; the account-activated push sets it too). */
    var isVerified: Boolean = false

    /** The driver's identity and bank details (the store keeps them beside the profile). */
    var driverInfo: DriverDetails? = null

    /** The driver's SIP account for VoIP calls with passengers (login reply). */
    var voipAccount: VoipAccount? = null

    data class VoipAccount(var username: String? = null, var password: String? = null, var domain: String? = null) : Serializable

    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ").trim()

    /**
     * The login request of a stored driver (auto-login from the launcher and the service): in my-fleet mode
     * ([isMyFleet], login type 1) user name and password, else phone and country.
     */
    fun getUserLogin(isMyFleet: Boolean, context: Context): JSONObject =
        buildRequest(
            context, isMyFleet, phoneFormat?.number, phoneFormat?.country, userName, password,
            fleetId, deviceToken, imei
        )

    companion object {
        /** Sent as `appType`: this is the driver app. */
        const val APP_TYPE = "driver"

        /**
         * The socket `login` payload: `fleetId`, `appType`, `platform`, `appVersion`, `regId` (push token),
         * `ime` (device id), and `username`/`password` when [isMyFleet], else `phone{number,country}` (with
         * `password` when one is given). The caller adds `verifyCode`.
         */
        @JvmStatic
        fun buildRequest(
            context: Context?,
            isMyFleet: Boolean,
            phone: String?,
            countryIso: String?,
            userName: String?,
            password: String?,
            fleetId: String?,
            regId: String?,
            imei: String?
        ): JSONObject {
            val json = JSONObject()
            json.put("fleetId", fleetId ?: "")
            json.put("appType", APP_TYPE)
            json.put("platform", "android")
            json.put("appVersion", AppDeviceInfo.appVersion)
            json.put("regId", regId ?: "")
            json.put("ime", imei ?: "")
            if (isMyFleet) {
                json.put("username", userName ?: "")
                json.put("password", password ?: "")
            } else {
                val phoneJson = JSONObject()
                phoneJson.put("number", phone ?: "")
                phoneJson.put("country", countryIso ?: "")
                json.put("phone", phoneJson)
                if (!password.isNullOrEmpty()) json.put("password", password)
            }
            return json
        }
    }
}
