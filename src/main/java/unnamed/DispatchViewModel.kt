package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/**
 * View model of the offer screen (DispatchActivity): the offered booking from the store, and the driver's answer to
 * the server (socket "accept"/"acceptPre", "deny").
 */
class DispatchViewModel @Inject constructor() : AppViewModel() {

    /** Reply of accepting; null when the request failed. */
    val acceptResult = LiveData2<AcceptResponse?>()

    /** The offer is closed (denied or expired). */
    val offerClosed = LiveData2<Boolean>()

    fun getOffer(bookId: String?): Booking2? = bookId?.let { repository.getBook(it) }

    /** Seconds the driver has to answer (the offer's interval is in ms, as BookingNotifier's expiry reads it; 30 when the server sent none). */
    fun offerSeconds(book: Booking2): Int = book.offerInterval?.toLongOrNull()?.div(1000)?.toInt()?.takeIf { it > 0 } ?: 30

    /** A reservation is accepted with "acceptPre", a job for now with "accept". */
    fun accept(book: Booking2) {
        showLoading()
        val params = JSONObject().put("bookId", book.bookId)
        runRequest(viewModelScope, { repository.acceptJobAsync(params, book.isReservation) }, {
            hideLoading()
            // Taken: the stored offer becomes a confirmed reservation or a booked job, as the job screen reads it.
            if ((it?.returnCode == 1 || it?.returnCode == 200) && book.bookId != null) {
                repository.updateBookStatus(book.bookId!!, if (book.isReservation) Booking2.CONFIRM else Booking2.BOOKED)
            }
            acceptResult.value = it
        }, {
            hideLoading()
            postError(it)
            acceptResult.value = null
        })
    }

    fun deny(book: Booking2) {
        val params = JSONObject().put("bookId", book.bookId)
        runRequest(viewModelScope, { repository.deny(params) }, {
            book.bookId?.let { id -> repository.removeBook(id) }
            offerClosed.value = true
        }, {
            postError(it)
            offerClosed.value = true
        })
    }

    /** The time ran out: the offer is dropped from the store. */
    fun expire(book: Booking2) {
        book.bookId?.let { repository.removeBook(it) }
        offerClosed.value = true
    }
}
