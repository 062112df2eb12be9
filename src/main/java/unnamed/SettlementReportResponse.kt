package unnamed

/** Reply of report `get-settlement-history` (its fields are [ReportResponse2]'s, the name the screen reads it by). */
class SettlementReportResponse : ReportResponse2()
