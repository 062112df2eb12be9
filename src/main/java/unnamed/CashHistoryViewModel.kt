/*
 * Loads the cash wallet transaction history for a date range and a set of currencies, and
 * publishes it through historyLiveData. fetchHistory takes fleet and user ids from the
 * repository's extra params, builds the query, and hands the repository call to launchRequest,
 * hiding loading on both success and error.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import java.util.ArrayList
import javax.inject.Inject

class CashHistoryViewModel @Inject constructor() : AppViewModel() {

    val historyLiveData: LiveData2<TransactionHistoryResponse> = LiveData2()

    val isAvailable: Boolean get() = repository.is24HourFormat()

    fun fetchHistory(from: Int, to: Int, currencyIsoList: ArrayList<String>?) {
        showLoading()
        // Without extra params, an empty map is used, so fleetId and driverId are sent as empty
        // strings.
        val localMap = repository.getExtraParams() ?: HashMap()
        // currencyIsoList must be non-null; an empty list gets "all" added in place, which also
        // changes the caller's list.
        if(currencyIsoList!!.isEmpty()) currencyIsoList.add("all")
        val query = ApiRequests.buildTransactionsQuery(
            startDate = from,
            endDate = to,
            fleetId = localMap.get("fleetId")?:"",
            driverId = localMap.get("userId")?:"",
            curIso = currencyIsoList
        )
        launchRequest(
            scope = viewModelScope,
            block = { repository.getCashWalletHistory(query) },
            onSuccess = {
                hideLoading()
                historyLiveData.setValue(it)
            },
            onError = {
                hideLoading()
                historyLiveData.value = null
            }
        )
    }
}
