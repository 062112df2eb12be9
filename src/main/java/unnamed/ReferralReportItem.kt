package unnamed

import java.io.Serializable

/** A booking that earned the driver a referral commission, as the referral earnings report lists it. */
data class ReferralReportItem(
    var date: String? = null,
    var bookingId: String? = null,
    var customerName: String? = null,
    var currencyISO: String? = null,
    var subTotalAfterPromotion: Double = 0.0,
    var referralEarning: Double = 0.0,
    var referralType: String? = null,
    var referralPercent: Double = 0.0,
    var isReferralMaxAmount: Boolean? = false,
    var referralMaxAmount: Double = 0.0
) : Serializable
