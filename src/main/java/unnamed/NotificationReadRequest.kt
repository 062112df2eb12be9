package unnamed

/** Bus event: the inbox message opened (and so read) on the detail screen. */
class NotificationReadRequest(val notification: InboxModel)
