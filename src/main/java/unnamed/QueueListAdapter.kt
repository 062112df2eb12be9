/*
 * Shows a fixed list of QueueItem rows in the platform's two-line list item, with the name on the
 * first line and the waiting count on the second; a tap hands that row's queue to onPick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The queues the driver may join, one row each (name, waiting drivers); a tap picks one. */
class QueueListAdapter(
    private val queues: List<QueueItem>,
    private val onPick: (QueueItem) -> Unit
) : RecyclerView.Adapter<QueueListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
        val count: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun getItemCount() = queues.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val queue = queues[position]
        holder.name.text = queue.name
        holder.count.text = queue.count.toString()
        // The listener is set again on every bind, so a recycled row reports the queue that is
        // bound to it now.
        holder.itemView.setOnClickListener { onPick(queue) }
    }
}
