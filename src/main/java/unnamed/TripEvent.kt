package unnamed

/** Bus event: the driver lost a trip (cancelled, or given to another driver). */
class TripEvent
