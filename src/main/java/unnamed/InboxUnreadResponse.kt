package unnamed

/** Reply of report `inbox-notification`. */
class InboxUnreadResponse : BaseResponse() {
    var unread: Int = 0
}
