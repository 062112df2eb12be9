package unnamed

/** Bus event: the passenger of [bookId] started, updated or stopped sharing a location (stored on the booking). */
class ShareLocationResponse(val bookId: String?)
