package unnamed

/** Bus event: the driver's day figures are to be loaded again. */
class RefreshEvent
