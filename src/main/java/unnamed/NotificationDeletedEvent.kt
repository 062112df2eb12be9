package unnamed

/** Bus event: the unread count after inbox messages were deleted or received. */
class NotificationDeletedEvent(val unreadCount: Int?)
