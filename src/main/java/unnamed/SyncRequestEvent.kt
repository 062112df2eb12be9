package unnamed

/** Bus event: the trips and bookings should be synced again with the server. */
class SyncRequestEvent
