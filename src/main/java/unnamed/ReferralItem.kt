package unnamed

import java.io.Serializable

/** A row of the referral history: the referred driver or passenger and the first completed booking's date. */
data class ReferralItem(
    var refereeName: String? = null,
    var firstBookingDate: String? = null
) : Serializable
