package unnamed

import java.io.Serializable

/** The driver's bank account on file ([Response.bankInfo]) and whether the gateway verified it. */
open class VerifyBankResult : BaseResponse() {
    var response: Response? = null

    class Response : Serializable {
        var isVerified: Boolean = false
        var bankInfo: AccountDetails? = null
    }
}
