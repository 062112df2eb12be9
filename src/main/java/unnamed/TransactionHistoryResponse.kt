package unnamed

import java.io.Serializable

/**
 * Reply of report `transaction-history`: a page of the cash wallet's transactions. [Transaction.type] names the
 * kind (netEarning, tipAfterCompleted, referralEarning, payout, updatedBalance, bankAccount, creditWallet).
 */
class TransactionHistoryResponse : BaseResponse() {
    var list: List<Transaction>? = null
    var total: Int = 0

    class Transaction : Serializable {
        var date: String? = null
        var type: String? = null
        var reason: String? = null
        var bookId: String? = null
        var receiverAccount: String? = null
        var currencyISO: String? = null
        var amount: Double = 0.0
    }
}
