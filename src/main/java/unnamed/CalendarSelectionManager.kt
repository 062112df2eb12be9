package unnamed

import java.util.Date

class CalendarSelectionManager : sc1 {
    /**
     * Accepts every position and date, so no day is blocked.
     */
    override fun a(position: Int, date: Date): Boolean {
        return true
    }
}
