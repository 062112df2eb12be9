package unnamed

/** Reply of report `list-tickets-by-driver`. */
class ReportResponse : BaseResponse()
