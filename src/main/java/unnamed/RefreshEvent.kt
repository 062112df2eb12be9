package unnamed

/** Bus event: the driver created a trip, so the screens showing trips load them again. */
class RefreshEvent
