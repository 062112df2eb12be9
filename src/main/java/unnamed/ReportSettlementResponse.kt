package unnamed

/** Reply of report `get-report-settlement`: the period's earnings ([Response]: totals and the per-day statistics). */
class ReportSettlementResponse : BaseResponse() {
    var response: Response? = null
}
