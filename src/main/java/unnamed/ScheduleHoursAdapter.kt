/*
 * Shows one day's bookable time slots as fixed-width grid cells. Each bound cell may show a seat
 * count, which is capped at seatLimit. Cells whose time is already past are disabled and greyed.
 * Otherwise the cell is blue if it was last clicked and grey if not. The time is shown as a
 * 24-hour value or as a 12-hour value with its suffix in a separate view. The one shared state is
 * selectedPosition: a click updates it and rebinds every cell.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.woma.driver.R
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import androidx.core.content.ContextCompat.getColor as getColorCompat
import androidx.core.content.ContextCompat.getDrawable as getDrawableCompat
import unnamed.ViewUtils.hideView
import unnamed.ViewUtils.showView

/**
 * scheduleTimes maps normalized time keys to seat counts that are read as Double. baseDate
 * supplies the calendar day whose hour and minute each item overwrites. listener receives the
 * unnormalized time string built in bindItem.
 */
class ScheduleHoursAdapter(
    private val seatLimit: Double,
    private val scheduleTimes: HashMap<Any, Any>?,
    private val items: List<DaySchedule.ScheduleItem>,
    private val use24Hour: Boolean,
    private val selectedDate: String?,
    private val baseDate: Date?,
    val listener: (String) -> Unit
) : RecyclerView.Adapter<ScheduleHoursAdapter.ViewHolder>() {

    /**
     * Stays NO_POSITION until the first click, so no cell starts highlighted.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private val screenWidth = Resources.getSystem().displayMetrics.widthPixels
    /**
     * For example, a 1080 px wide screen gives 1080 / 3.5 = 308.57, truncated to 308 px per cell
     * in onCreateViewHolder.
     */
    private val itemWidth = (screenWidth / 3.5)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Items with equal hash codes get equal ids.
        return items[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(scheduleTimes, items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.schedule_hours_item, parent, false)
        // The cast requires the inflated item's layout params to be
        // GridLayoutManager.LayoutParams; any other type throws ClassCastException.
        val layoutParams = itemView.layoutParams as GridLayoutManager.LayoutParams
        layoutParams.width = itemWidth.toInt()
        itemView.layoutParams = layoutParams
        return ViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bindItem(
            scheduleTimes: HashMap<Any, Any>?,
            item: DaySchedule.ScheduleItem,
            pos: Int
        ) {
            // The same string is normalized for the seat lookup and passed unchanged to listener.
            // A null minute is formatted as 0.
            val time = "${item.hour}:${CurrencyFormatter.format(item.minute ?: 0)}"
            
            if (!scheduleTimes.isNullOrEmpty()) {
                val key = DateFormatter.normalizeTime(time, true)
                if (scheduleTimes.containsKey(key)) {
                    var available = scheduleTimes[key] as Double
                    // The shown seat count never exceeds the seat limit
                    if (available > seatLimit) {
                        available = seatLimit
                    }

                    // A zero count leaves tvSeatNumber untouched, so its visibility and text come
                    // from the layout or an earlier bind.
                    if (available != 0.0) {
                        showView(itemView.findViewById(R.id.tvSeatNumber))
                        itemView.findViewById<TextView>(R.id.tvSeatNumber).text =
                            available.toInt().toString()
                    }
                }
            }

            val calendar = Calendar.getInstance()
            // Only hour and minute are replaced below; the seconds and milliseconds of baseDate
            // carry over into itemDate.
            calendar.time = baseDate
            calendar.set(Calendar.HOUR_OF_DAY, item.hour ?: 0)
            calendar.set(Calendar.MINUTE, item.minute ?: 0)
            val itemDate = DateFormatter.combineWithDate(
                DateFormatter.toDateTime(calendar.time),
                selectedDate
            )
            val nowDate = Date()
            // A past slot is greyed and disabled whether or not it is the selected position.
            if (itemDate.before(nowDate)) {
                itemView.isEnabled = false
                itemView.findViewById<TextView>(R.id.tvTime).setTextColor(Color.parseColor("#575D6A"))
                itemView.findViewById<TextView>(R.id.tvTimeFormat).setTextColor(Color.parseColor("#575D6A"))
                itemView.background = getDrawableCompat(itemView.context, R.drawable.bg_disable)
            } else {
                itemView.isEnabled = true
                // Each future cell is repainted on every bind, so a cell that loses the selection
                // returns to grey after notifyDataSetChanged.
                if (pos == selectedPosition) {
                    itemView.background = getDrawableCompat(itemView.context, R.drawable.bg_blue)
                    itemView.findViewById<TextView>(R.id.tvTimeFormat)
                        .setTextColor(getColorCompat(itemView.context, R.color.line))
                } else {
                    itemView.background = getDrawableCompat(itemView.context, R.drawable.bg_grey)
                    itemView.findViewById<TextView>(R.id.tvTimeFormat)
                        .setTextColor(getColorCompat(itemView.context, R.color.text_sank))
                }
            }
            
            val formattedTime = DateFormatter.formatHour(itemDate, use24Hour, selectedDate)
            
            if (use24Hour) {
                hideView(itemView.findViewById(R.id.tvTimeFormat))
                // In 24-hour mode the suffix view is hidden and emptied, and tvTime takes the
                // whole formatted string.
                itemView.findViewById<TextView>(R.id.tvTimeFormat).text = ""
                itemView.findViewById<TextView>(R.id.tvTime).text = formattedTime
            } else {
                showView(itemView.findViewById(R.id.tvTimeFormat))
                // In 12-hour mode the suffix from getTimeFormat is removed from the main text and
                // shown in its own view.
                val timeFormat = DateFormatter.getTimeFormat(formattedTime)
                itemView.findViewById<TextView>(R.id.tvTimeFormat).text = timeFormat
                itemView.findViewById<TextView>(R.id.tvTime).text =
                    formattedTime.replace(timeFormat, "")
            }
            
            // The listener fires only while the holder is bound to a position. selectedPosition is
            // then stored and every cell is rebound, so the old highlight clears and the new one
            // appears.
            setOnClick(itemView) {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener(time)
                }
                selectedPosition = adapterPosition
                notifyDataSetChanged()
            }
        }
    }
}
