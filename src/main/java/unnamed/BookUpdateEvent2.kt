package unnamed

import java.io.Serializable

/**
 * Bus event and intent extra ("event"): a booking changed on the server (push or socket reply). [book] carries the
 * new state with its updateStatus and msg. MainActivity's `BookEvent` is this event.
 */
class BookUpdateEvent2(val book: Booking2) : Serializable
