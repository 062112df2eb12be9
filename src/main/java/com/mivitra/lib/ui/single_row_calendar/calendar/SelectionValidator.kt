// Part of the maker's own library com.mivitra.lib (missing from the first commit; a renamed copy of
// misosvec's SingleRowCalendar), written from its callers: decides whether a day of SingleRowCalendar
// may be selected.
package com.mivitra.lib.ui.single_row_calendar.calendar

import java.util.Date

interface SelectionValidator {
    fun canSelect(position: Int, date: Date): Boolean
}
