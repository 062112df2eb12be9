package unnamed

import java.io.Serializable

/**
 * The cash wallet part of the `get_wallet_info` reply: the available cash and where it may be
 * withdrawn to, each with its minimum.
 */
data class WalletSettings(
    var cashWallet: CashWallet? = null,
    var bankTransfer: BankTransfer? = null,
    var creditTransfer: CreditTransfer? = null
) : Serializable {
    data class CashWallet(var currencyISO: String? = null, var availableBalance: Double? = null) : Serializable
    data class BankTransfer(var enableWithdrawToBank: Boolean? = false, var minimum: Balance? = null) : Serializable
    data class CreditTransfer(var enableWithdrawToCredit: Boolean? = false, var minimum: Balance? = null) : Serializable
}
