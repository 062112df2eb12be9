package unnamed

/** A booking's note changed by the passenger. */
class NoteChange {
    var bookId: String = ""
    var note: String? = null
}
