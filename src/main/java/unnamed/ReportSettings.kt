package unnamed

/**
 * The report (log upload) level the server last set through `api/log_level`: 4 leaves the request and response
 * payloads out of stored reports (ReportDatabase.sanitizeReport).
 */
class ReportSettings private constructor() {
    @Volatile
    private var reportMode: Int = 0

    fun getReportMode(): Int = reportMode

    fun setReportMode(mode: Int) {
        reportMode = mode
    }

    companion object {
        @JvmStatic
        val instance: ReportSettings = ReportSettings()
    }
}
