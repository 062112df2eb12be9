package unnamed

/** The "chat" push: a passenger's message of a booking. */
class ChatModel {
    var bookId: String? = null
    var id: String? = null
    var body: String? = null
}
