package unnamed

/** Reply of socket `checkDriverBalance`: whether the driver's credit covers a job. */
class DriverBalanceCheck : BaseResponse() {
    var isEnough: Boolean = false
    var balance: Double = 0.0
    var currencyISO: String? = null
    /** The smallest balance that covers a job. */
    var minimum: Double = 0.0
}
