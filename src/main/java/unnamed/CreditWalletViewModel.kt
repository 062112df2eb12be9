package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class CreditWalletViewModel @Inject constructor() : AppViewModel() {
    val balance = LiveData2<CreditWalletResponse>()


    fun fetchWalletBalance() {
        // With no zone id stored, nothing is sent and loading is never shown.
        if (repository.localTitleText != null) {
            showLoading()
            val map = hashMapOf<String, String>()
            map["zoneId"] = repository.localTitleText!!
            safeLaunch(viewModelScope, {
                repository.fetchRemoteSummary(map)
            }, {
                hideLoading()
                balance.value = it
            }, finally = {
                clearError()
                balance.reset()
            })
        }
    }

    val creditTransactions: List<WalletTransaction>
        get() = repository.bookings


    val transactions: List<WalletTransaction>
        get() = repository.localBookHistory

    val isCreditEnabled: Boolean
        get() = repository.isLocalLocked

    /**
     * Either an active "Wallet" card or an active "credit" card is enough.
     */
    val hasActiveWallet: Boolean
        get() {
            val wallet = repository.getCardById("Wallet")
            val credit = repository.getCardById("credit")
            return (wallet != null && wallet.isActive) || (credit != null && credit.isActive)
        }
}
