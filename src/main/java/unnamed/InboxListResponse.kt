package unnamed

/** Reply of report `get-inbox-app`. */
class InboxListResponse : BaseResponse()
