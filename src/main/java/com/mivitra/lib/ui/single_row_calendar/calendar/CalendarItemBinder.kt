// Part of the maker's own library com.mivitra.lib (missing from the first commit; a renamed copy of
// misosvec's SingleRowCalendar), written from its callers: gives SingleRowCalendar the layout of each
// day (getItemLayout, which may differ for selected days) and fills it (bindItem).
package com.mivitra.lib.ui.single_row_calendar.calendar

import java.util.Date

interface CalendarItemBinder {
    fun getItemLayout(position: Int, date: Date, isSelected: Boolean): Int

    fun bindItem(holder: CalendarAdapter.ItemViewHolder, date: Date, position: Int, isSelected: Boolean)
}
