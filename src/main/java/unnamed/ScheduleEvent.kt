package unnamed

/** Bus event: a booking was added to an intercity trip; the schedule reloads. */
class ScheduleEvent(val book: Booking2)
