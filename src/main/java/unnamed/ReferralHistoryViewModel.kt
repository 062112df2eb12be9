/*
 * Loads one page of referral history by offset and page size, and posts the response to
 * referralHistory for observers.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReferralHistoryViewModel @Inject constructor() : AppViewModel() {

    val referralHistory = LiveData2<ReferralHistoryResponse>()

    fun getReferHistory(from: Int, size: Int, isRefresh: Boolean) {
        // Refreshes skip the loading indicator. On error the error is cleared and referralHistory
        // keeps its last value.
        if(!isRefresh) {
            showLoading()
        }
        val map: HashMap<String, Any> = HashMap()
        map["from"] = from
        map["size"] = size
        launchRequest(viewModelScope, {
            repository.getReferralHistoryNew(map)
        }, { result ->
            hideLoading()
            referralHistory.value = result
        }, onError = {
            clearError()
        })
    }

    fun isReferralEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleetDb)
    }

}
