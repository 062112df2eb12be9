package unnamed

/** Bus event: the driver cancelled one of their intercity trips. */
class TripCancelledEvent
