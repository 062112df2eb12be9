package unnamed

import android.content.Context
import com.woma.driver.R
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The app's date and time helper. Server times are ISO-8601 strings in UTC; they are shown in the
 * zone a caller passes (the pickup's or the fleet's) or else the device's, with the fleet's 24 h
 * flag choosing "HH:mm" or "h:mm a". Callers reach it as `DateUtils`, `DateUtils.DateFormatter`,
 * `DateUtils.INSTANCE`, `DateFormatter` and `DateTimeUtils` (the last two below).
 */
open class DateUtils internal constructor() {

    /** What [parse] reads and what callers name `DateUtils.formatter`. */
    val formatter: DateUtils get() = this

    /**
     * Reads an ISO-8601 time (with or without milliseconds and zone; no zone means UTC), an API
     * date ("2024-03-07"), a form date ("03/07/1990"), a time of day today ("8:05"), a
     * [Date.toString] text or epoch milliseconds. Throws [ParseException] for anything else.
     */
    fun parse(text: String): Date {
        val s = text.trim()
        if (s.isNotEmpty() && s.all { it.isDigit() } && s.length > 8) return Date(s.toLong())
        for ((pattern, utc) in READ_PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.isLenient = false
            if (utc) format.timeZone = UTC
            val pos = java.text.ParsePosition(0)
            val date = format.parse(s, pos)
            if (date != null && pos.index == s.length) {
                return if (pattern == "H:mm") atToday(date) else date
            }
        }
        throw ParseException("Unreadable date: $text", 0)
    }

    fun parseDate(text: String?): Date = parse(requireNotNull(text) { "No date" })
    fun parseDateTime(text: String): Date = parse(text)
    fun parseApiDate(text: String): Date = parse(text)

    /** The ISO-8601 UTC text the server reads ("2024-03-07T14:05:00.000Z"). */
    fun fromDate(date: Date): String = pattern(ISO, UTC_ID, Locale.US).format(date)

    /** The API's date ("2024-03-07"), on the device's calendar. */
    fun formatApiDate(date: Date): String = pattern(API_DATE, null, Locale.US).format(date)

    /** "Mar 07, 2024" from an API date or time. */
    fun toDisplayDate(text: String): String = pattern(DATE, null).format(parse(text))

    // ---- date and time of a server time ----

    /** "Mar 07, 2024 14:05" (or "2:05 PM") in the device's zone. */
    fun format(text: String, use24h: Boolean): String = format(parse(text), use24h)
    fun format(date: Date, use24h: Boolean): String = pattern("$DATE ${time(use24h)}", null).format(date)
    fun format(text: String, timezone: String?, use24h: Boolean): String = inZone(text, "$DATE ${time(use24h)}", timezone)
    fun formatDateTime(text: String, use24h: Boolean): String = format(text, use24h)
    fun formatDateTime(text: String, use24h: Boolean, timezone: String?): String = format(text, timezone, use24h)
    fun formatDate(text: String?, use24h: Boolean): String = format(parseDate(text), use24h)
    fun formatDate(text: String, use24h: Boolean, timezone: String?): String = format(text, timezone, use24h)
    fun formatDate(text: String, timezone: String?, use24h: Boolean): String = format(text, timezone, use24h)
    fun formatPickupTime(text: String?, timezone: String?, use24h: Boolean): String =
        format(requireNotNull(text) { "No pick-up time" }, timezone, use24h)
    fun formatPickUpTime(text: String, timezone: String?, use24h: Boolean = true): String = format(text, timezone, use24h)

    /** A trip's time for a notification, in the trip's zone or else the fleet's ([fleetZone]). */
    fun formatTripTime(text: String, timezone: String?, fleetZone: String?): String =
        format(text, timezone ?: fleetZone, true)

    /** "Mar 07, 14:05": both ends of a trip's window in its zone. */
    fun formatInZone(text: String, use24h: Boolean, timezone: String?): String = inZone(text, "MMM dd, ${time(use24h)}", timezone)

    // ---- dates only ----

    /** The list header of a day, "Thu, Mar 07, 2024" (also hashed to group a list by day). */
    fun formatDate(text: String): String = pattern(HEADER, null).format(parse(text))
    /** The day sent to the server and keying a route's departures, "2024-03-07". */
    fun formatDate(date: Date): String = formatApiDate(date)
    fun formatDay(text: String): String = pattern(HEADER, null).format(parse(text))
    /** "Mar 07, 2024". */
    fun format(text: String): String = toDisplayDate(text)

    // ---- times of day ----

    fun formatTime(text: String, use24h: Boolean): String = pattern(time(use24h), null).format(parse(text))
    fun formatTime(text: String, use24h: Boolean, timezone: String?): String = inZone(text, time(use24h), timezone)
    fun formatTime(text: String, timezone: String?, use24h: Boolean): String = inZone(text, time(use24h), timezone)
    fun formatTime(date: Date, use24h: Boolean, timezone: String?): String = pattern(time(use24h), timezone).format(date)

    /** The locale's own short time ("14:05" in de, "2:05 PM" in en) in the zone. */
    fun formatTime(text: String, locale: String, timezone: String?): String {
        val format = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, Locale.forLanguageTag(locale))
        format.timeZone = zone(timezone)
        return format.format(parse(text))
    }

    /** A schedule slot "8:5" as the key its day's map uses: "08:05" (24 h) or "8:05 AM". */
    fun normalizeTime(time: String, use24h: Boolean): String = formatTime(time, use24h)

    /** The wall clock of [date] on the device, "2026-03-07T08:05:00" (no zone). */
    fun toDateTime(date: Date): String = pattern(LOCAL_DATE_TIME, null).format(date)

    /** A wall clock from [toDateTime] read in [timezone] (a schedule's station; the device's without one). */
    fun combineWithDate(dateTime: String, timezone: String?): Date = pattern(LOCAL_DATE_TIME, timezone).parse(dateTime)!!

    /** A schedule slot's time on the clock of [timezone] (its station's). */
    fun formatHour(date: Date, use24h: Boolean, timezone: String?): String = formatTime(date, use24h, timezone)

    /** The AM/PM marker in a 12 h time ("PM" of "2:05 PM"), or "". */
    fun getTimeFormat(formatted: String): String =
        DateFormatSymbols.getInstance(Locale.getDefault()).amPmStrings.firstOrNull { formatted.endsWith(it) } ?: ""

    /** The minute of the local clock that [date] falls in. */
    fun toLocal(date: Date): LocalTime =
        date.toInstant().atZone(ZoneId.systemDefault()).toLocalTime().withSecond(0).withNano(0)

    /** Today at [time] on the local clock. */
    fun fromLocal(time: LocalTime): Date =
        Date.from(LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toInstant())

    /** A slot's end time as the server takes it ("14:05") or shows it ("2:05 PM"). */
    fun formatDate(time: LocalTime, use24h: Boolean): String = formatTime(fromLocal(time), use24h, null)

    // ---- durations ----

    /** A countdown "04:59" (or "1:04:59") from milliseconds. */
    fun format(millis: Long): String {
        val seconds = Math.max(0L, millis / 1000)
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /**
     * "1 hour 30 min" for [value] units of [unitSeconds] seconds each (0 or 1: seconds); a part
     * minute counts as a whole one, so 30 s left reads "1 min".
     */
    fun formatDuration(value: Long, unitSeconds: Long, context: Context): String {
        val seconds = value * Math.max(1L, unitSeconds)
        val minutes = (seconds + 59) / 60
        val h = minutes / 60
        val m = minutes % 60
        val hour = context.getString(R.string.hour)
        val min = context.getString(R.string.min)
        return when {
            h == 0L -> "$m $min"
            m == 0L -> "$h $hour"
            else -> "$h $hour $m $min"
        }
    }

    fun formatDuration(minutes: Int, context: Context): String = formatDuration(minutes.toLong(), 60L, context)
    fun formatMinutes(minutes: Int, context: Context): String = formatDuration(minutes.toLong(), 60L, context)
    fun formatRemaining(value: Long, unitSeconds: Long, context: Context): String = formatDuration(value, unitSeconds, context)
    fun formatCountdown(value: Long, unitSeconds: Long, context: Context): String = formatDuration(value, unitSeconds, context)

    private fun time(use24h: Boolean) = if (use24h) "HH:mm" else "h:mm a"

    private fun zone(id: String?): TimeZone =
        if (id.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(id)

    private fun pattern(pattern: String, timezone: String?, locale: Locale = Locale.getDefault()): SimpleDateFormat =
        SimpleDateFormat(pattern, locale).also { it.timeZone = zone(timezone) }

    private fun inZone(text: String, pattern: String, timezone: String?) = pattern(pattern, timezone).format(parse(text))

    private fun atToday(timeOfDay: Date): Date {
        val t = Calendar.getInstance().apply { time = timeOfDay }
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, t.get(Calendar.MINUTE))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time
    }

    companion object : DateUtils() {
        @JvmField val INSTANCE: DateUtils = this
        @JvmField val DateFormatter: DateUtils = this

        private const val ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        private const val API_DATE = "yyyy-MM-dd"
        private const val LOCAL_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss"
        private const val DATE = "MMM dd, yyyy"
        private const val HEADER = "EEE, MMM dd, yyyy"
        private const val UTC_ID = "UTC"
        private val UTC: TimeZone = TimeZone.getTimeZone(UTC_ID)

        /** What [parse] tries, in order; true: a time without a zone is UTC. */
        private val READ_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" to true,
            "yyyy-MM-dd'T'HH:mm:ssXXX" to true,
            "yyyy-MM-dd'T'HH:mm:ss.SSSX" to true,
            "yyyy-MM-dd'T'HH:mm:ssX" to true,
            "yyyy-MM-dd'T'HH:mm:ss.SSS" to true,
            "yyyy-MM-dd'T'HH:mm:ss" to true,
            "yyyy-MM-dd'T'HH:mmX" to true,
            "yyyy-MM-dd HH:mm:ss" to true,
            "yyyy-MM-dd" to false,
            "MM/dd/yyyy" to false,
            "EEE MMM dd HH:mm:ss zzz yyyy" to false,
            "H:mm" to false,
        )
    }
}

/** Another name of [DateUtils]. */
object DateFormatter : DateUtils()

/** Another name of [DateUtils]. */
object DateTimeUtils : DateUtils()
