package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over bookings and trips (my trips, the marketplace, requested intercity trips) with date headers:
 * rows whose [getHeaderId] is equal share one header, which HeaderItemDecoration draws through the
 * [AdapterDelegate] side ([createHeaderViewHolder], [bindHolder]).
 */
abstract class BaseBookAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(), AdapterDelegate<RecyclerView.ViewHolder> {

    val items = ArrayList<Any>()

    fun items(): List<Any> = items

    fun getItem(position: Int): Any? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    /** A row's stable id: its booking's or trip's id (the lists set stable ids, so each row needs its own). */
    override fun getItemId(position: Int): Long = when (val item = items[position]) {
        is Booking2 -> (item.bookId ?: "").hashCode().toLong()
        is Trip -> (item.tripId ?: "").hashCode().toLong()
        else -> position.toLong()
    }

    /** The rows' count as the header decoration reads it. */
    open fun getCount(): Int = itemCount

    abstract fun getHeaderId(position: Int): Long

    /** Binds the header of the group [position] starts. */
    open fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun stableIdFor(itemPosition: Int): Long = getHeaderId(itemPosition)

    override fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindHolder(holder, position)

    fun setItems(list: List<Any>?) {
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItems(list: List<Any>?) {
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /** The number of rows. */
    val totalCount: Int
        get() = items.size

    fun isEmpty(): Boolean = items.isEmpty()

    fun clearItems() = clear()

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
