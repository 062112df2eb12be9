package unnamed

import java.io.Serializable

/** Reply of `api/v3/update_bank_profile`: whether the saved account is verified, or the server's message. */
class BankingInfoResponse : BaseResponse() {
    var response: Response? = null

    class Response : Serializable {
        var isBankVerified: Boolean = false
        var message: String? = null
    }
}

typealias SaveBankResult = BankingInfoResponse
