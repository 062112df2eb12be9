/*
 * Sends a withdrawal of an amount in a given currency to a destination and publishes the result
 * through withdrawLiveData. It also exposes the repository's stored banking settings so the screen
 * can read the withdrawal configuration.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import java.util.HashMap
import javax.inject.Inject

class WithdrawViewModel @Inject constructor() : AppViewModel() {

    val withdrawLiveData: LiveData2<WithdrawResult> = LiveData2()

    fun getWithdrawConfig(): DriverSettings? {
        return repository.getBankingSetting()
    }

    fun withdraw(amount: Double, iso: String, destination: String) {
        showLoading()
        // These keys are the request body of the withdrawal request.
        val body: HashMap<String, Any> = hashMapOf(
            "amount" to amount,
            "currencyISO" to iso,
            "destination" to destination
        )
        // On error, withdrawLiveData is set to null and clearError runs in place of hideLoading.
        launchRequest(
            scope = viewModelScope,
            block = {
                repository.withdraw(body)
            },
            onSuccess = {
                hideLoading()
                withdrawLiveData.setValue(it)
            },
            onError = {
                withdrawLiveData.value = null
                clearError()
            }
        )
    }
}
