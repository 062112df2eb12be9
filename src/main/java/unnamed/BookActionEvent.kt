package unnamed

/**
 * Bus event about the active booking, also called BookStatusEvent: [action] 2 cancelled by the customer,
 * 3 cancelled for overtime, 4 finished.
 */
class BookActionEvent(val action: Int)
