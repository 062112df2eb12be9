// Part of the maker's own library com.mivitra.lib (missing from the first commit; a renamed copy of
// misosvec's SingleRowCalendar), written from its callers: what SingleRowCalendar reports. Every
// method has an empty default, so a listener overrides only what it needs.
package com.mivitra.lib.ui.single_row_calendar.calendar

import java.util.Date

interface CalendarChangeListener {
    /** A day was selected (isSelected true) or deselected (false). */
    fun onSelectionChanged(isSelected: Boolean, position: Int, date: Date) {}

    /** The first visible day moved into another week; the texts describe that day's week, month and year. */
    fun onWeekChanged(weekNumber: String, monthNumber: String, monthName: String, year: String, date: Date) {}

    /** The row was scrolled by dx, dy pixels. */
    fun onScrolled(dx: Int, dy: Int) {}

    /** The selection was cleared, by clearSelection or by new dates. */
    fun onReset() {}
}
