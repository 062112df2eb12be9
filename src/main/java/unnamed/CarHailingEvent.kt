package unnamed

/** Bus event: the vehicle or its street-hail setting changed. */
class CarHailingEvent
