package unnamed

import java.io.Serializable

/** The driver's referral state sent by the server (referral model of the fleet settings). */
data class UserSession(
    var referralCode: String? = null,
    var referralLink: String? = null,
    var isReferee: Boolean = false
) : Serializable {
    /** Path of the driver's QR image on the dispatch server. */
    var qrImage: String? = null

    /** What a referral brings (the first package): for the passenger it refers, a percent or an amount per currency. */
    var firstPackage: Package? = null

    /** Whether the fleet pays the drivers' referral incentives out, and the last payout's period. */
    var isDistributeIncentiveToDriver: Boolean? = null
    var distributeIncentiveToDriver: Distribution? = null

    class Distribution(var startDate: String? = null, var endDate: String? = null) : Serializable

    class Package(var passenger: Reward? = null) : Serializable

    class Reward(var type: String? = null, var valueByCurrencies: List<Value>? = null) : Serializable

    class Value(var currencyISO: String? = null, var value: Double = 0.0) : Serializable
}
