package unnamed

/** Bus event: what the screens show is to be loaded again (the day figures; the trips, after the driver created one). */
class RefreshEvent
