package unnamed

/** The "accepted" push: the booking another driver (or CC) took over. */
class ReassignBooking {
    var bookId: String = ""
}
