/*
 * Checks a card-style expiry string such as "MM/YY" or "MM/YYYY" against the current month and
 * year. The companion's shared validator reads both from one Calendar created when the companion
 * is first used, while other instances use the Calendar passed in. The check rejects malformed
 * strings, months outside 1..12 and dates already past, and compares years only by their last two
 * digits.
 */
package unnamed

import android.text.TextUtils
import java.util.Calendar

class ExpiryDateValidator(private val calendar: Calendar) {

    companion object {
        private val instance = ExpiryDateValidator(Calendar.getInstance())
        fun isValid(dateString: String) = instance.isValidExpiryDate(dateString)
    }

    /**
     * Calendar.MONTH counts from zero, so adding one gives 1..12, matching how users type the
     * month.
     */
    fun getCurrentMonth(): Int {
        val calendar = this.calendar
        val month: Int = calendar[Calendar.MONTH]
        return month + 1
    }

    fun getCurrentYear(): Int {
        val calendar = this.calendar
        // Keeps the last two digits only, e.g. 2024 becomes 24, so it compares directly with a
        // two-digit input year.
        return calendar[Calendar.YEAR] % 100
    }

    fun isValidExpiryDate(s: String): Boolean {
        if (!s.contains("/"))
            return false

        // Trailing empty pieces are dropped, so "12/" yields one piece and fails the size check,
        // while "/25" keeps two pieces.
        val strings = s.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()

        if (strings.size != 2)
            return false

        val str = strings[0]
        val str2 = strings[1]
        for (ch in s.toCharArray()) {
            if (ch != '/' && !Character.isDigit(ch))
                return false
        }

        // Reached by inputs like "/25", whose month piece is empty.
        if (TextUtils.isEmpty(str))
            return false

        val twoDigitMonth = str.toInt()
        if (twoDigitMonth < 1 || twoDigitMonth > 12)
            return false

        var twoDigitYear = 0
        val currentYear = getCurrentYear()
        when (str2.length) {
            2 -> {
                twoDigitYear = str2.toInt()
            }
            4 -> {
                twoDigitYear = str2.toInt()
                twoDigitYear %= 100
            }
            else -> {
                return false
            }
        }
        // Examples with current year 24: "05/23" gives 123 - 24 = 99 > 20 and is rejected, while
        // with current year 90, "05/03" gives 103 - 90 = 13 and is accepted as a next-century
        // date. A year above the current one is accepted with no upper bound.
        if (twoDigitYear == currentYear) {
            if (twoDigitMonth < getCurrentMonth())
                return false
        } else if (twoDigitYear < currentYear) {
            twoDigitYear += 100
            if (twoDigitYear - currentYear > 20) {
                return false
            }
        }
        return true
    }

}
