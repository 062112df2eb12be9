package unnamed

/** The "chat" push: a passenger's message of a booking. */
class ChatModel {
    var bookId: String = ""
    var id: String = ""
    var body: String = ""
}
