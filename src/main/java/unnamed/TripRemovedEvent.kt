package unnamed

/** Bus event: an intercity trip of the driver went away. */
class TripRemovedEvent(val tripId: String? = null)
