/*
 * Allows every position and date to be selected by always returning true.
 */
package unnamed

import com.mivitra.lib.ui.single_row_calendar.calendar.SelectionValidator
import java.util.Date

class CalendarSelectionManager : SelectionValidator {
    override fun canSelect(position: Int, date: Date): Boolean {
        return true
    }
}
