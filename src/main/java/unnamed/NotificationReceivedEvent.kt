package unnamed

/** Bus event: an inbox message arrived by push. */
class NotificationReceivedEvent(val notification: InboxModel)
