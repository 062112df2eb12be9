package unnamed

import java.io.Serializable

/** The driver's referral state sent by the server (referral model of the fleet settings). */
data class UserSession(
    var referralCode: String? = null,
    var referralLink: String? = null,
    var isReferee: Boolean = false
) : Serializable
