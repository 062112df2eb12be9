package unnamed

/** Bus event: a new job ("newJob" push) for the screens that list open jobs. */
class BookingResponseEvent(val book: Booking2)
