package unnamed

/** Bus event: the confirmed-trips list loaded [count] trips. */
class TripsLoadedEvent(val count: Int)
