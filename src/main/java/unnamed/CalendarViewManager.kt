/*
 * Supplies the calendar item layouts, using a separate layout for the selected item, and writes
 * each date's day of month and weekday into the item's two text views.
 */
package unnamed

import android.widget.TextView
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarAdapter
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarItemBinder
import com.woma.driver.R
import java.util.Date

class CalendarViewManager : CalendarItemBinder {
    override fun getItemLayout(position: Int, date: Date, selected: Boolean): Int {
        return if (selected) R.layout.selected_calendar_item else R.layout.calendar_item
    }

    override fun bindItem(holder: CalendarAdapter.ItemViewHolder, date: Date, position: Int, selected: Boolean) {
        val tv: TextView = holder.itemView.findViewById(R.id.tv_date_calendar_item)
        tv.text = CalendarFormatter.getDayOfMonth(date)
        val tvDay = holder.itemView.findViewById<TextView>(R.id.tv_day_calendar_item)
        tvDay.text = CalendarFormatter.getDayOfWeek(date)
    }
}
