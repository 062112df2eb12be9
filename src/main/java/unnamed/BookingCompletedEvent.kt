package unnamed

/** Bus event: the driver closed a completed booking's summary (Done) and goes back to the main screen. */
class BookingCompletedEvent
