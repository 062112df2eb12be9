package unnamed

/** A booking push that carries the booking under "info" (PushMessageHandler.handleBookUpdate). */
class BookingWrapper {
    var info: Booking2? = null
}
