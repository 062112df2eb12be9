package unnamed

/** Reply of report `inbox-notification`. */
class InboxUnreadResponse : BaseResponse()
