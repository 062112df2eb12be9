package unnamed

import java.io.Serializable

/** Reply of `api/v3/withdrawal_request`; on 489/490 [response] carries the daily cap. */
class WithdrawResult : BaseResponse() {
    var response: Response? = null

    class Response : Serializable {
        var currencyISO: String? = null
        var maxPerDay: Double? = null
    }
}
