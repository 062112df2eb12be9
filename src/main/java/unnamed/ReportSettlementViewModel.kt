/*
 * Fetches a settlement report through the repository and sends the response to one of three
 * LiveData2 streams according to its return code. updateIntentModel stores the request criteria,
 * and initialize replays the request with them when the inherited active flag is set, clearing the
 * flag first so the request runs only once per setting. Loading is shown before the call and
 * hidden on success.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import java.net.HttpURLConnection
import javax.inject.Inject

class ReportSettlementViewModel @Inject constructor() : AppViewModel() {

    private var intentModel: SettlementIntentModel? = null

    val successData = LiveData2<ReportResponse2>()
    val unauthorizedData = LiveData2<Any>()
    val errorData = LiveData2<Any>()

    override fun initialize(context: Context) {
        super.initialize(context)
        if (active) {
            active = false
            getListSettlementReport(intentModel)
        }
    }

    /**
     * Returns without a request when q is null; a null start, number, currency or local tag throws
     * at the !! operators.
     */
    fun getListSettlementReport(q: SettlementIntentModel?) {
        q ?: return
        showLoading()
        val map = ApiRequests.buildUserCriteria(
            q.start!!,
            repository.getLocalTag()!!,
            repository.getLocalBookName(),
            q.number!!,
            q.currency!!
        )

        launchRequest(
            scope = viewModelScope,
            block = { repository.getSettlementReport(map) },
            onSuccess = {
                hideLoading()
                when (it.returnCode) {
                    // 200 goes to successData, 405 goes to unauthorizedData, and any other code
                    // goes to errorData.
                    HttpURLConnection.HTTP_OK -> successData.setValue(it)
                    405 -> unauthorizedData.setValue(it)
                    else -> errorData.setValue(it)
                }
            },
            onError = {
                errorData.setValue(it)
                clearError()
            }
        )
    }

    fun isReportAvailable(): Boolean = FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleetDb)

    fun updateIntentModel(intentModel: SettlementIntentModel) {
        this.intentModel = intentModel
    }

}
