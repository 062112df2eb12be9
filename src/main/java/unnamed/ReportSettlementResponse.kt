package unnamed

/** Reply of report `get-report-settlement`. */
class ReportSettlementResponse : BaseResponse()
