package unnamed

import java.io.Serializable

/** The driver's own referral code and what it has earned (referral info). */
data class ReferralCodeInfo(
    var code: String? = null,
    var isEdited: Boolean = false,
    var totalReferee: Int = 0,
    var link: String? = null
) : Serializable
