package unnamed

/** The inbox's count of unread messages (reply of report `inbox-notification`). */
typealias InboxStatus = InboxUnreadResponse
