package unnamed

/** Reply of `api/log_level`: the report level the app applies (ReportSettings). */
class LogLevelResponse : BaseResponse() {
    var level: Int = 0
}
