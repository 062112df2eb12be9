package unnamed

/** Bus event: the confirmed-trips list should reload with its refresh spinner showing. */
class SwipeRefreshEvent
