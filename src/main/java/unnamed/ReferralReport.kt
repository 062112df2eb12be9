package unnamed

import java.io.Serializable

/**
 * The query of a referral earnings report: the fleet and driver, the time range ("yyyy-MM-dd
 * HH:mm:ss"), the page ([start] offset, [number] rows) and the currency the totals are shown in.
 */
data class ReferralReport(
    var companyId: String?,
    var driverId: String?,
    var from: String?,
    var to: String?,
    var start: Int,
    var number: Int,
    var currency: String?
) : Serializable
