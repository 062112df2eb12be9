package unnamed

import java.io.Serializable

/** The totals of a referral earnings report: bookings counted, their subtotal and the earnings. */
data class ReferralTotal(
    var size: Int = 0,
    var subTotalAfterPromotion: Double = 0.0,
    var referralEarning: Double = 0.0
) : Serializable
