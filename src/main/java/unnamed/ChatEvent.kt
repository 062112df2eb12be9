package unnamed

/** Bus event: a chat message of a booking arrived. */
class ChatEvent(val bookId: String? = null)
