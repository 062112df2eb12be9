package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

class CreditWalletViewModel @Inject constructor() : AppViewModel() {
    val balance = LiveData2<WalletBalanceResponse>()


    fun fetchWalletBalance() {
        // With no zone id stored, nothing is sent and loading is never shown.
        if (repository.getWalletZoneId() != null) {
            showLoading()
            val map = hashMapOf<String, String>()
            map["zoneId"] = repository.getWalletZoneId()!!
            launchRequest(viewModelScope, {
                repository.getWalletBalance(HashMap<String, Any>(map))
            }, {
                hideLoading()
                balance.value = it
            }, onError = {
                clearError()
                balance.value = null
            })
        }
    }

    val creditTransactions: List<Balance>
        get() = repository.getReservedBalances()


    val transactions: List<Balance>
        get() = repository.getMaxTransferBalances()

    val isCreditEnabled: Boolean
        get() = repository.isCustomerTopUpEnabled()

    /**
     * Either an active "Wallet" card or an active "credit" card is enough.
     */
    val hasActiveWallet: Boolean
        get() {
            val wallet = repository.getCard("Wallet")
            val credit = repository.getCard("credit")
            return (wallet != null && wallet.isActive) || (credit != null && credit.isActive)
        }
}
