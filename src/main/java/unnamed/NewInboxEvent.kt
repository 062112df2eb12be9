package unnamed

/** Bus event: the inbox's unread count changed. */
class NewInboxEvent(val unreadCount: Int)
