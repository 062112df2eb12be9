package unnamed

/** Bus event: the inbox message deleted on the detail screen. */
class DeleteEvent(val notification: InboxModel?)
