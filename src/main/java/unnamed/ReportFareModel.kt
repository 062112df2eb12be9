package unnamed

import java.io.Serializable

/**
 * What the fare report (ReportFareDetailActivity, extra "ReportIntent") lists: the bookings between [startDate]
 * and [endDate] ("yyyy-MM-dd HH:mm:ss") in [currency], of payment type [type] (the index chosen on the report screen).
 */
class ReportFareModel : Serializable {
    var currency: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var type: Int? = null
}
