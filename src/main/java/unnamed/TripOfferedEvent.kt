package unnamed

/** Bus event: the driver offered a trip on an intercity route (the offer screen posts the trip itself as well). */
class TripOfferedEvent
