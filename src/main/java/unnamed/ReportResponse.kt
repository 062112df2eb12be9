package unnamed

import java.io.Serializable

/** Reply of report `list-tickets-by-driver`: one page of the fare report's bookings (tickets) and the totals. */
class ReportResponse : BaseResponse() {
    var response: Data? = null

    class Data : Serializable {
        var ticket: List<Booking>? = null
        var total: ReportTotals? = null
    }
}

/**
 * The fare report's sums over the period: number of receipts, fares and the parts they are made of. An optional
 * part (tech fee, tax, airport surcharge, meet-driver fee, tip, toll fee) comes with its flag: shown when the fleet
 * charges it.
 */
class ReportTotals : Serializable {
    var totalReceipts: Int = 0
    var fare: Double? = null
    var partnerCommission: Double? = null
    var promoAmount: Double? = null
    var total: Double? = null
    var tipAfterCompleted: Double? = null
    var subTotal: Double? = null
    var netEarning: Double? = null
    var grossEarning: Double? = null
    var ridePayment: Double? = null
    var transactionFee: Double? = null
    var driverDeduction: Double? = null
    var techFeeActive: Boolean? = null
    var techFee: Double? = null
    var taxActive: Boolean? = null
    var tax: Double? = null
    var airportActive: Boolean? = null
    var airportSurcharge: Double? = null
    var meetDriverActive: Boolean? = null
    var meetDriverFee: Double? = null
    var tipActive: Boolean? = null
    var tip: Double? = null
    var tollFeeActive: Boolean? = null
    var tollFee: Double? = null
}
