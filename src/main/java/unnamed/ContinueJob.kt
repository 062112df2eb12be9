package unnamed

/** The "continue" push: the booking could not be cancelled and goes back to its status. */
class ContinueJob {
    var bookId: String = ""
    var status: Int = 0
}
