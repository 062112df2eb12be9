package unnamed

/** Bus event: the screen's current booking moved to [bookId] (the next booking of a trip). */
class BookChangeModel(val bookId: String?)
