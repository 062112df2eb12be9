package unnamed

/** Bus event: a stored booking was updated locally (alarm, reservation reminder); [book] is its new state. */
class BookUpdateEvent(val book: Booking2)
