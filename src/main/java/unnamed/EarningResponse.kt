package unnamed

/** Reply of report `driver-earning`. */
class EarningResponse : BaseResponse() {
    var currencyISO: String? = null
    var totalEarning: Double = 0.0
    /** Percentages of offered jobs accepted and of accepted jobs cancelled. */
    var acceptance: Float = 0f
    var cancellation: Float = 0f
    var rating: Double = 0.0
}
