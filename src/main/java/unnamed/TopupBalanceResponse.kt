package unnamed

/** Reply of socket `topupDriverBalance`; returnCode 113 comes with the [clientSecret] of the payment to confirm. */
class TopupBalanceResponse : BaseResponse() {
    var clientSecret: String? = null
}

typealias PaymentIntentResponse = TopupBalanceResponse
