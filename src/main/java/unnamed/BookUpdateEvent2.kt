package unnamed

import java.io.Serializable

/** Bus event and "event" intent extra: a booking that changed (also read as BookEvent / BookUpdateEvent). */
class BookUpdateEvent2(val book: Booking2) : Serializable

/** Another name of [BookUpdateEvent2]. */
typealias BookUpdateEvent = BookUpdateEvent2
