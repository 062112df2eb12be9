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
}
