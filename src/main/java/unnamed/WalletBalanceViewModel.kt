/*
 * Loads the wallet balance through the repository and publishes the response, or null on error, to
 * a LiveData observers read, showing loading while the request runs.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

open class WalletBalanceViewModel @Inject constructor(
) : AppViewModel() {

    private val walletBalance = LiveData2<WalletBalanceResponse>()

    fun getWalletBalance() = walletBalance

    fun loadWalletBalance() {
        val selectedTitleText = repository.getWalletZoneId()
        val getLocalBookListNames = repository.getCurrencyList()
        // Null when the currency list is null or the first entry has no iso.
        val currencyIso = getLocalBookListNames?.get(0)?.iso

        showLoading()

        val queryMap = HashMap<String, Any>()

        // Prefer the zone; fall back to the currency of the first entry
        if (!selectedTitleText.isNullOrEmpty()) {
            queryMap["zoneId"] = selectedTitleText
        } else if (!currencyIso.isNullOrEmpty()) {
            queryMap["currencyISO"] = currencyIso
        } else {
            // The request below still goes out, with an empty query map.
            clearError()
        }

        // On error, null is published so observers can tell a failed load from a loaded balance.
        launchRequest(
            viewModelScope,
            block = {
                repository.getWalletBalance(queryMap)
            }, onSuccess = {
                hideLoading()
                getWalletBalance().value = it
            }, onError = {
                hideLoading()
                clearError()
                getWalletBalance().value = null
            }
        )
    }

}
