package unnamed

/** Reply of report `get-settlement-history`. */
class SettlementReportResponse : BaseResponse()
