package unnamed

/** Bus event: an intercity trip of the driver changed. */
class TripUpdatedEvent(val tripId: String? = null)
