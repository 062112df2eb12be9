/*
 * Lists trips in a RecyclerView, grouped under date headers. Each row shows the trip id, booked
 * seats against the view model's seat capacity, the fare estimate and a pick-up to start time
 * span. Tapping a row passes its Trip to the listener. getHeaderId hashes the formatted start
 * date, so trips with the same date get the same header id. bindHolder fills that header with the
 * date and a "today" or "tomorrow" label. Items are cast to Trip, so the list must hold only
 * trips.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.woma.driver.R
import java.util.Calendar

class TripsAdapter(private val presenter: ListRequestsTripViewModel, val listener: (Trip) -> Unit) : BaseBookAdapter<TripsAdapter.TripViewHolder>(), AdapterDelegate<RecyclerView.ViewHolder> {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TripViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.requests_trips_item, parent, false)
        return TripViewHolder(view)
    }

    override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
        holder.bind(items[position] as Trip)
    }

    override fun getHeaderId(position: Int): Long {
        // No position gets no header id.
        if (position == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_ID
        }
        val trip = getItem(position) as Trip
        // A trip without startTime is grouped under the current UTC date, given as a Date.toString
        // string that formatDate has to parse.
        val dtObject = trip.startTime ?: org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC).toDate().toString()
        return DateFormatter.formatDate(dtObject).hashCode().toLong()
    }

    override fun getCount(): Int = itemCount

    override fun createHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
        return HeaderViewHolder(view)
    }

    override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.bind(items[position] as Trip)
            }
        }
    }

    inner class TripViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: Trip){
            view.run {
                findViewById<TextView>(R.id.tvTripId).text = "#${item.tripId}"
                findViewById<TextView>(R.id.tvSeat).text = "${item.bookedSeats}/${presenter.getSeatCapacity()}"
                // The fare is cleared when no estimate exists. A null fare is shown as 0.0.
                item.estimate?.run {
                    findViewById<TextView>(R.id.tvETAFare).text = CurrencyFormatter.format(item.currencyISO, fare ?: 0.0)
                } ?: run { findViewById<TextView>(R.id.tvETAFare).text = "" }
                // A missing pickUpTime or startTime is shown as empty text.
                val pickUpTime = item.pickUpTime?.let { DateFormatter.formatTime(it, presenter.getLocale(), item.timezone) } ?: ""
                // The right-hand time comes from startTime, not from a separate drop-off field.
                val dropOffTime = item.startTime?.let { DateFormatter.formatTime(it, presenter.getLocale(), item.timezone) } ?: ""
                findViewById<TextView>(R.id.tvPickUpTime).text = "$pickUpTime - $dropOffTime"
                setOnClick {
                    listener.invoke(item)
                }
            }
        }
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(model: Trip){
            itemView.run {
                // This uses the same fallback to now as getHeaderId, so the header text matches
                // its grouping.
                val dtObject = model.startTime ?: org.joda.time.DateTime.now(org.joda.time.DateTimeZone.UTC).toDate().toString()
                findViewById<TextView>(R.id.title_text).text = DateFormatter.formatDate(dtObject)
                // Label the header "today" or "tomorrow" by comparing the start date with the current one
                val today = Calendar.getInstance()
                val requestDate = Calendar.getInstance()
                requestDate.timeInMillis = DateFormatter.parseDate(dtObject).time
                // Holds the current day of the month, for example 14.
                val todayMillis = today.get(Calendar.DAY_OF_MONTH)
                val sameMonthYear = today.get(Calendar.MONTH) == requestDate.get(Calendar.MONTH) &&
                        today.get(Calendar.YEAR) == requestDate.get(Calendar.YEAR)
                // Moving from day 14 to 15 makes the calendar point at tomorrow. On 31 January, 32
                // rolls over in a lenient Calendar to 1 February, so tomorrowMillis is 1.
                today.set(Calendar.DAY_OF_MONTH, (todayMillis + 1))
                val tomorrowMillis = today.get(Calendar.DAY_OF_MONTH)
                // The label is made visible before the choice is made, since a recycled header may
                // have been hidden by an earlier bind.
                findViewById<TextView>(R.id.title_text_date).visibility = View.VISIBLE
                if (todayMillis == requestDate.get(Calendar.DAY_OF_MONTH) && sameMonthYear) {
                    findViewById<TextView>(R.id.title_text_date).text = context.getString(R.string.today)
                } else if (tomorrowMillis == requestDate.get(Calendar.DAY_OF_MONTH) && today.get(
                        Calendar.MONTH) == requestDate.get(Calendar.MONTH)) {
                    findViewById<TextView>(R.id.title_text_date).text = context.getString(R.string.tomorrow)
                } else {
                    findViewById<TextView>(R.id.title_text_date).hide()
                }
            }
        }
    }
}
