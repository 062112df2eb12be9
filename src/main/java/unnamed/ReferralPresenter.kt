package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The referral earnings report's pages (`referral-earning`) and mailing the report. Each reply
 * comes out once: the page, "nothing found", a connection error, or the mail's outcome.
 */
class ReferralPresenter @Inject constructor() : AppViewModel() {

    private val reportEvent = LiveEvent<ReferralReportResponse?>()
    private val emptyEvent = LiveEvent<Any?>()
    private val connectionErrorEvent = LiveEvent<Any?>()
    private val sendMailSuccessEvent = LiveEvent<String?>()
    private val sendMailErrorEvent = LiveEvent<Any?>()
    private var referralReport: ReferralReport? = null

    fun getReportEvent(): LiveEvent<ReferralReportResponse?> = reportEvent
    fun getEmptyEvent(): LiveEvent<Any?> = emptyEvent
    fun getConnectionErrorEvent(): LiveEvent<Any?> = connectionErrorEvent
    fun getSendMailSuccessEvent(): LiveEvent<String?> = sendMailSuccessEvent
    fun getSendMailErrorEvent(): LiveEvent<Any?> = sendMailErrorEvent

    /** Whether the rows show the time in 24-hour form. */
    fun dateFormat(): Boolean = FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleetDb)

    /** Keeps the query and loads its first page: the screen asks only for the pages after it. */
    fun setReferralReport(report: ReferralReport?) {
        val first = referralReport == null
        referralReport = report
        if (first && report != null) requestReports(report)
    }

    fun requestReports(report: ReferralReport) {
        viewModelScope.launch {
            try {
                val response = repository.getReferralReport(query(report))
                if (response == null) emptyEvent.setValue(null) else reportEvent.setValue(response)
            } catch (e: Exception) {
                connectionErrorEvent.setValue(null)
            }
        }
    }

    fun sendReportMail(email: String, report: ReferralReport) {
        viewModelScope.launch {
            try {
                val query = query(report)
                query["email"] = email
                repository.sendReferralReportMail(query)
                sendMailSuccessEvent.setValue(email)
            } catch (e: Exception) {
                sendMailErrorEvent.setValue(null)
            }
        }
    }

    private fun query(report: ReferralReport): HashMap<String, Any> = hashMapOf(
        "fleetId" to (report.companyId ?: ""),
        "driverId" to (report.driverId ?: ""),
        "from" to (report.from ?: ""),
        "to" to (report.to ?: ""),
        "start" to report.start,
        "size" to report.number,
        "currencyISO" to (report.currency ?: "")
    )
}
