package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over a growing list of receipts (history pages are appended). */
abstract class BaseRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    val items = ArrayList<Booking>()

    fun getItem(position: Int): Booking? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    fun addItems(list: List<Booking>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
}
