package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.woma.driver.R
import java.util.Date

/**
 * The flight of a booking as the server's getFlightInfo gives it: airline and number, departure and arrival times
 * (in the booking's pick-up zone, 24-hour form when [use24h]) and the flight's status.
 */
class FlightInfoDialog(
    private val activity: Activity,
    private val flightInfo: FlightInfo?,
    private val use24h: Boolean,
    private val book: Booking2?
) {
    fun show(): AlertDialog {
        val lines = ArrayList<String>()
        val airline = flightInfo?.airline ?: book?.airline
        val number = flightInfo?.flightNumber ?: book?.flightNumber
        if (!airline.isNullOrEmpty()) lines += activity.getString(R.string.flight_info_airline, airline)
        if (!number.isNullOrEmpty()) lines += activity.getString(R.string.flight_info_number, number)
        val departure = flightInfo?.departureTime?.takeIf { it > 0 } ?: book?.departureTime?.takeIf { it > 0 }
        val arrival = flightInfo?.arrivalTime?.takeIf { it > 0 } ?: book?.arrivalTime?.takeIf { it > 0 }
        // The server gives the times in seconds since the epoch.
        departure?.let { lines += activity.getString(R.string.flight_info_departure, time(it)) }
        arrival?.let { lines += activity.getString(R.string.flight_info_arrival, time(it)) }
        flightInfo?.status?.takeIf { it.isNotEmpty() }?.let { lines += activity.getString(R.string.flight_info_status, it) }
        return AlertDialog.Builder(activity)
            .setTitle(R.string.flight_info_title)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.close, null)
            .show()
    }

    private fun time(seconds: Long): String {
        val date = Date(seconds * 1000)
        return DateTimeUtils.formatTime(date, use24h, book?.pickup?.timezone)
    }
}
