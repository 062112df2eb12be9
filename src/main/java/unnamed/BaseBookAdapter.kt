package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * The list adapters of the trips tabs (my trips, the marketplace, requested intercity trips): the rows ([items],
 * bookings, trips or requests) and the edits the screens make to them. Callers call notifyDataSetChanged after.
 */
abstract class BaseBookAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    val items = ArrayList<Any>()

    /** The number of rows. */
    val totalCount: Int
        get() = items.size

    fun items(): List<Any> = items

    fun getItem(position: Int): Any = items[position]

    override fun getItemCount(): Int = items.size

    fun isEmpty(): Boolean = items.isEmpty()

    /** The rows become [list]. */
    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
    }

    fun addItems(list: List<Any>) {
        items.addAll(list)
    }

    fun clear() = items.clear()

    fun clearItems() = items.clear()

    /** Takes the row of [item] (a booking or trip that was cancelled) off the list. */
    fun replaceItem(item: Any) {
        items.remove(item)
    }

    /** Puts [book] in place of its row (the same booking id), if it has one. */
    fun updateBook(book: Booking2) {
        val index = items.indexOf(book)
        if (index != -1) items[index] = book
    }

    fun indexOfBooking(book: Booking2): Int = items.indexOf(book)

    fun updateBooking(book: Booking2) = updateBook(book)

    /** Adds [book] as the first row unless it has a row already. */
    fun insertBooking(book: Booking2) {
        if (!items.contains(book)) items.add(0, book)
    }
}
