// Part of the maker's own library com.mivitra.lib (missing from the first commit; a renamed copy of
// misosvec's SingleRowCalendar), written from its callers: the adapter of SingleRowCalendar; one item per
// day, inflated from the layout the CalendarItemBinder picks and filled by it. A tap selects the day.
package com.mivitra.lib.ui.single_row_calendar.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CalendarAdapter internal constructor(private val calendar: SingleRowCalendar) :
    RecyclerView.Adapter<CalendarAdapter.ItemViewHolder>() {

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = calendar.dateList.size

    /** The view type is the item's layout resource. */
    override fun getItemViewType(position: Int): Int =
        calendar.binder().getItemLayout(position, calendar.dateList[position], calendar.isSelected(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val width = calendar.itemWidth()
        if (width > 0) holder.itemView.layoutParams = holder.itemView.layoutParams.apply { this.width = width }
        calendar.binder().bindItem(holder, calendar.dateList[position], position, calendar.isSelected(position))
        holder.itemView.setOnClickListener {
            val p = holder.bindingAdapterPosition
            if (p != RecyclerView.NO_POSITION) calendar.onItemClicked(p)
        }
    }
}
