package unnamed

/** Bus event: the main screen closes. */
class FinishMainEvent
