/*
 * Loads one page of deposit history, using fleet and user ids taken from the repository's extra
 * params. It exposes the resulting list or error only through read-only getters.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class TransactionHistoryViewModel @Inject constructor():AppViewModel() {
    private val transactions = LiveData2<List<TransactionHistory>>()
    private val error =  LiveData2<Any>()

    fun loadTransactionHistory(page: Int, pageSize: Int) {
        // If the extra params or either key is missing, an empty string is used, so the page query
        // is still built and sent.
        val params = repository.getExtraParams() ?: HashMap()
        val fleetId = params["fleetId"] ?: ""
        val userId = params["userId"] ?:""
        val queries = ApiRequests.buildDriverPageQuery(page, pageSize,  fleetId,userId)
        launchRequest(viewModelScope,
            block = {
                repository.getDepositHistory(queries)
            },
            onSuccess = { response ->
                transactions.value = response.list
            },
            onError = {
                error.value = it
            }
        )
    }

    fun getTransactions(): LiveData2<List<TransactionHistory>> = transactions
    fun getError(): LiveData2<Any> = error
    fun isZoneOpenCredit():Boolean = repository.is24HourFormat()
}
