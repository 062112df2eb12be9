package unnamed

/** Bus event: the driver's jobs changed (a reservation was accepted), so job lists load again. */
class FilterChangedEvent
