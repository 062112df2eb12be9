package unnamed

import java.io.Serializable

/**
 * Reply of the socket `login` (and of the re-login after a reconnect). [returnCode]: 1 signed in, 2 code sent (OTP
 * step), 3 wrong code, 4 unknown driver, 5 invalid phone, 6 maintenance, 7 update required, 8 inactive account,
 * 9 password needed, 10 server message ([msg]), 11/18 wrong password, 12 fleet inactive, 14 send the code again,
 * 16 login mode changed. With 1 it carries what the app keeps for the session: the driver's profile ([driver],
 * [driverDetails]), the vehicle the driver operates ([vehicle]), the REST base URL ([urlDispatch]) and the other server URLs the server names, the map
 * provider token, the fleet's settings ([fleetInfo]) and currencies. [currentRev], [packageId] and [whatIsNew]
 * describe the newest app revision.
 */
class ResponseData : Serializable {
    var returnCode: Int? = null
    var msg: String? = null
    var currentRev: String? = null
    var packageId: String? = null
    var whatIsNew: ArrayList<String>? = null
    var driver: Balance2? = null
    var vehicle: Vehicle? = null
    /** Every vehicle the driver may choose (the settings' vehicle row shows with one). */
    var vehicles: List<Vehicle>? = null
    /** The fleet's vehicle types and the services each runs (the jobs tab's intercity page shows with one). */
    var vehicleTypes: List<VehicleType>? = null
    var driverDetails: DriverDetails? = null
    var urlDispatch: String? = null
    var urlReport: String? = null
    var urlMenu: String? = null
    var tokenMapProvider: String? = null
    var fleetInfo: FleetInfo? = null
    /** The fleet's distance (metres) beyond which a marketplace job is taken only after a warning. */
    var maxDispatchDistance: Double? = null
    var currencies: List<Currency>? = null
    /** The driver's operation state (duty status, queue, EVP card), kept in table Operation. */
    var operation: ProfileInfo? = null
    /** The driver's referral code (edited or not) and the fleet's referral programme as it applies to the driver. */
    var referralInfo: ReferralCodeInfo? = null
    var referral: UserSession? = null

    /** Receives the reply of a login; [onResponse] runs on the socket's thread, before the reply is posted on the bus. */
    interface Listener {
        fun onResponse(data: ResponseData) {}
    }

    /** What the view models pass to the repository's login; the reply itself reaches them on the bus. */
    interface Callback : Listener

    companion object {
        const val SIGNED_IN = 1

        /** The reply a login gets when the server can't be reached in time. */
        @JvmStatic
        fun noConnection(): ResponseData = ResponseData().apply { returnCode = -1 }
    }
}
