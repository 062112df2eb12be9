package unnamed

import javax.inject.Inject

/**
 * The cash wallet screen's view model: the same `get_wallet_info` balance as the wallets list,
 * read for its cash part.
 */
class CashWalletViewModel @Inject constructor() : WalletBalanceViewModel() {

    /** The cash wallet of the last balance fetched, or null before one arrived. */
    fun cashWallet(): WalletSettings? = getWalletBalance().value?.response?.cashWallet
}
