package unnamed

/** What the report database asks of the report level (see [AppConfig]). */
class ReportSettings private constructor() {

    fun getReportMode(): Int = AppConfig.level

    companion object {
        @JvmStatic
        val instance = ReportSettings()
    }
}
