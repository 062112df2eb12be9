/*
 * Serves a fare report screen through separate LiveData2 channels. getReportDetail builds a
 * payments query from the stored book name and tag plus the requested range, page and currency,
 * then sorts the response by its return code into success, rejected or error channels.
 * sendMailReport wraps its request in showLoading and hideLoading and then publishes the email
 * address. Both requests call clearError after posting a failure, and the can… checks read flags
 * from the stored fleet data.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

class ReportFareDetailViewModel @Inject constructor() : AppViewModel() {
    private val reportDetail = LiveData2<ReportResponse>()
    /**
     * Receives the whole response when the return code is 405.
     */
    private val reportDetailRejected = LiveData2<Any>()
    /**
     * Typed Any because it carries either a response with an unexpected code or the error from
     * onError.
     */
    private val reportDetailError = LiveData2<Any>()
    private val mailSentMessage = LiveData2<String>()
    private val errorMessage = LiveData2<Any>()
    fun getDetailError(): LiveData2<Any> {
        return reportDetailError
    }

    fun getDetailSuccess(): LiveData2<ReportResponse> {
        return reportDetail
    }

    fun getDetailRejected(): LiveData2<Any> {
        return reportDetailRejected
    }

    fun errorLiveData2(): LiveData2<Any> {
        return errorMessage
    }

    fun mailSentLiveData(): LiveData2<String> {
        return mailSentMessage
    }

    fun sendMailReport(emailSent: String, startDate: String, endDate: String, frequency: Int, currency: String) {
        showLoading()
        val query = JsonConverter.QueryBuilder.buildPaymentsEmail(emailSent, startDate, endDate, frequency, currency)
        launchRequest(viewModelScope,
            {
                repository.sendMailApp(query)
            },
            {
                hideLoading()
                // Publishes the address given by the caller, not data from the server.
                mailSentMessage.value = emailSent
            },
            onError = {
                hideLoading()
                errorMessage.value = it
                clearError()
            })
    }

    fun getReportDetail(startDate: String, endDate: String, page: Int, numberOfItemPerPage: Int, frequency: Int, currencyIso: String) {
        val book = repository.getLocalBookName()
        val token = repository.getLocalTag()
        // token!! throws if no tag is stored, before any request starts.
        val map = JsonConverter.QueryBuilder.buildPaymentsQuery(book, token!!, startDate, endDate, page, numberOfItemPerPage, frequency, currencyIso)
        launchRequest(viewModelScope,
            {
                repository.getReport(map)
            },
            {
                // For example, a 500 response goes to reportDetailError with the full response
                // attached.
                when (it.returnCode) {
                    200 -> reportDetail.value = it
                    405 -> reportDetailRejected.value = it
                    else -> reportDetailError.value = it
                }
            },
            onError = {
                reportDetailError.value = it
                clearError()
            })
    }

    /**
     * Reads repository.fleetDb on every call, so the answer follows whatever fleet data is stored
     * at that moment.
     */
    fun canViewReport(): Boolean {
        return FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleetDb)
    }

    fun canExportReport(): Boolean {
        return FleetInfoStore.INSTANCE.isEnableDriverDeduc(repository.fleetDb)
    }

    fun canSendReport(): Boolean {
        return FleetInfoStore.INSTANCE.isEnableTransactionFee(repository.fleetDb)
    }
}
