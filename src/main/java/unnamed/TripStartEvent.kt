package unnamed

/** Bus event: a trip was assigned to or taken from the driver; the trip lists reload. */
class TripStartEvent
