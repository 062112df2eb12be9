package unnamed

import java.io.Serializable

/**
 * Reply of `api/v3/get_wallet_info`: the driver's credit wallet (balance and top-up limits), cash wallet (with
 * where it may be withdrawn to) and bank account. Travels as an intent extra to the wallet screens.
 */
class WalletBalanceResponse : BaseResponse() {
    var response: Response? = null

    class Response : Serializable {
        var creditWallet: CreditWalletData? = null
        var cashWallet: WalletSettings? = null
        var bankAccount: BankAccount? = null
    }

    /** The bank account withdrawals go to; verified once the gateway accepted it. */
    class BankAccount : Serializable {
        var isVerified: Boolean = false
        var accountName: String? = null
        var bankNumber: String? = null
    }
}
