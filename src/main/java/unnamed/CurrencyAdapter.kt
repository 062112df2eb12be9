/*
 * Shows each string as a platform one-line row; the tapped row's list position is the index handed
 * back, which the caller maps to its own array.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The choices of a pick-one dialog (the report's payment types): a tap hands the row's index to [onClick]. */
class CurrencyAdapter(
    private val items: Array<String>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<CurrencyAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.label.text = items[position]
        // The position is read at tap time, not at bind time, so a recycled row reports its
        // current index.
        holder.itemView.addOnClick { onClick(holder.adapterPosition) }
    }
}
