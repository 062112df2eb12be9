package unnamed

/** Bus event: the count of the driver's trips changed, so the trips badge is counted again. */
class BadgeRefreshEvent
