package unnamed

/** Bus event and "event" intent extra of a changed booking, as the main screen names it. */
typealias BookEvent = BookUpdateEvent2
