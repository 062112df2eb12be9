package unnamed

import org.json.JSONObject

/**
 * The report level the dispatch server sets for the device (REST `api/log_level`, read at start): 0 sends no
 * event reports, from 1 on the app's events go to the report server through [ReportManager], and at 4 they go
 * without their raw payloads (see `ReportDatabase`). With debug on, events also go to the device log.
 */
class AppConfig {
    companion object {
        @Volatile
        var level: Int = 0
            private set

        @Volatile
        private var debug: Boolean = false

        @JvmStatic
        fun applyLevel(level: Int, debug: Boolean) {
            this.level = level
            this.debug = debug
            ReportSettings.instance.setReportMode(level)
        }

        @JvmStatic
        fun log(tag: String, message: String) {
            if (debug) Logger.log(tag, message)
            if (level > 0) ReportManager.reportEvent(tag, message)
        }

        /** An event with its data (a JSON object, a string or any other value, which is reported as its text). */
        @JvmStatic
        fun log(tag: String, event: String, data: Any?) {
            if (debug) Logger.log(tag, "$event: $data")
            if (level > 0) {
                val cause = if (data is JSONObject || data is String) data else data?.toString()
                ReportManager.reportEvent("$tag $event", cause)
            }
        }

        @JvmStatic
        fun logEvent(tag: String, event: String?, data: Any?) = log(tag, event ?: "", data)
    }
}
