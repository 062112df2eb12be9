/*
 * Binds completed bookings into a RecyclerView of delivery rows grouped under date header rows.
 * Each header shows the booking's formatted completed date plus a today or tomorrow label, and
 * stableIdFor hashes that same formatted date, so bookings whose times format alike share one id.
 * Each row shows the order number, time, fare, up to two destinations, a cash tag, a status and a
 * vehicle image, reading formats and ids from the HistoryViewModel passed in. A tap reports the
 * row's adapter position to onItemClick. Holders are recycled, so bind resets the optional views
 * before filling them.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.lib.ui.ImageView
import com.woma.driver.R
import java.util.Calendar
import java.util.Date
import java.util.Locale
import com.woma.driver.R.id as ViewIds
import com.bumptech.glide.Glide

/**
 * presenter is passed to each DeliveryViewHolder bind for the time mode, the address format and
 * the driver id; onItemClick receives the tapped adapter position.
 */
class HistoryAdapter(
        mContext: Context,
        private var presenter: HistoryViewModel,
        private val onItemClick: (Int) -> Unit
) : BaseRecyclerAdapter<HistoryAdapter.DeliveryViewHolder>(), AdapterDelegate<RecyclerView.ViewHolder> {

    /**
     * The header uses the booking at the same position, so its text comes from that booking's
     * completed time.
     */
    override fun bindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        run {
            if (holder is HeaderViewHolder) {
                val model: Booking = items[position]
                holder.bind(model)
            }
        }
    }

    override fun stableIdFor(itemPosition: Int): Long {
        // Position -1 maps to id -1 and a position with no item maps to 0. Otherwise the id is the
        // hash of the formatDate text, which is the same text the header shows, so each distinct
        // header text yields one id.
        return if (itemPosition == -1) {
            -1L
        } else {
            val item = getItem(itemPosition) ?: return 0L
            // A missing completed time falls back to the current time, the same fallback that the
            // header and row use.
            val utcDateStr = item.completedTime ?: Date().toString()
            DateUtils.DateFormatter.formatDate(utcDateStr).hashCode().toLong()
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: DeliveryViewHolder, position: Int) {
        val receipt = items[position]
        holder.bind(receipt, presenter, onItemClick)
    }

    override fun createHeaderViewHolder(parent: ViewGroup): HeaderViewHolder =
            HeaderViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_header, parent, false))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryViewHolder =
            DeliveryViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.history_delivery_item, parent, false))

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(model: Booking) {
            var utcDateStr =
                    model.completedTime ?: Date().toString()

            itemView.findViewById<TextView>(ViewIds.title_text).text =
                    DateUtils.DateFormatter.formatDate(utcDateStr)

            // set the corresponding text for today/tomorrow
            val calendar = Calendar.getInstance()
            // Holds the booking time from parseDate, while calendar holds now, so their fields can
            // be compared below.
            val bookMillis = Calendar.getInstance()
            bookMillis.timeInMillis = DateUtils.DateFormatter.parseDate(utcDateStr).time

            val current = calendar.get(Calendar.DAY_OF_MONTH)
            val sameMonthYear = calendar.get(Calendar.MONTH) == bookMillis.get(Calendar.MONTH) &&
                    calendar.get(Calendar.YEAR) == bookMillis.get(Calendar.YEAR)
            // Example: on 31 March, setting day 32 rolls calendar to 1 April under Calendar's
            // default lenient mode, so tomorrow is 1 and the month check below compares against
            // April; a booking on 1 April then gets the tomorrow string.
            calendar.set(Calendar.DAY_OF_MONTH, current + 1)
            val tomorrow = calendar.get(Calendar.DAY_OF_MONTH)
            // Shown again first, because a recycled holder may have had gone() called on it in an
            // earlier bind.
            itemView.findViewById<TextView>(ViewIds.title_text_date).visibility()
            // Today needs the day, month and year to match; the tomorrow branch checks the day and
            // month of the advanced calendar.
            if (current == bookMillis.get(Calendar.DAY_OF_MONTH) && sameMonthYear) {
                itemView.findViewById<TextView>(ViewIds.title_text_date).text =
                        itemView.context.getString(R.string.today)
            } else if (tomorrow == bookMillis.get(Calendar.DAY_OF_MONTH)
                    && calendar.get(Calendar.MONTH) == bookMillis.get(Calendar.MONTH)) {
                itemView.findViewById<TextView>(ViewIds.title_text_date).text =
                        itemView.context.getString(R.string.tomorrow)
            } else
                itemView.findViewById<TextView>(ViewIds.title_text_date).gone()
        }
    }

    class DeliveryViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        @SuppressLint("NewApi")
        fun bind(receipt: Booking, presenter: HistoryViewModel, onItemClick: (Int) -> Unit) {
            with(itemView) {
                // Example: a bookId of 1024 shows as "#1024".
                findViewById<TextView>(ViewIds.tvOrderId).text = String.format("#%s", receipt.bookId)
                // With no completed time, the row uses the current time, as the header does.
                findViewById<TextView>(ViewIds.tvTime).text = DateUtils.DateFormatter.formatTime(receipt.completedTime ?: Date().toString(), presenter.isTransportEnabled(), receipt.timeZoneDestination)
                findViewById<TextView>(ViewIds.tvFare).text = CurrencyFormatter.format(receipt.currencyISO, receipt.total)

                val recipients = receipt.deliveryInfo?.recipients
                // Both destination lines are reset before filling because holders are reused. Only
                // the first two recipients are shown, and a recipient with no address gets the
                // "to" label followed by an empty string.
                findViewById<TextView>(ViewIds.tvDestination).text = ""
                findViewById<TextView>(ViewIds.tvDestination2).gone()
                if (!recipients.isNullOrEmpty()) {
                    var address: String = recipients[0].address?.shortAddress(presenter.getAddressFormat())?.toString() ?: ""
                    findViewById<TextView>(ViewIds.tvDestination).text = String.format("%s %s", context.getString(R.string.to), address)
                    if (recipients.size > 1) {
                        findViewById<TextView>(ViewIds.tvDestination2).visibility()
                        address = recipients[1].address?.shortAddress(presenter.getAddressFormat())?.toString() ?: ""
                        findViewById<TextView>(ViewIds.tvDestination2).text = String.format("%s %s", context.getString(R.string.to), address)
                    }
                }

                // The tag is hidden by default. If both cashOnDelivery and cashOnPickUp are true,
                // the pick-up block runs second and its background and text win.
                findViewById<TextView>(ViewIds.tv_order_mode).gone()

                receipt.deliveryInfo?.let {
                    if (it.cashOnDelivery) {
                        findViewById<TextView>(ViewIds.tv_order_mode).visibility()
                        findViewById<TextView>(ViewIds.tv_order_mode).background =
                                context.getDrawables(R.drawable.bg_tag_cod)
                        findViewById<TextView>(ViewIds.tv_order_mode).text =
                                findViewById<TextView>(ViewIds.tv_order_mode).context.getString(R.string.cod)
                    }
                }

                receipt.deliveryInfo?.let {
                    if (it.cashOnPickUp) {
                        findViewById<TextView>(ViewIds.tv_order_mode).visibility()
                        findViewById<TextView>(ViewIds.tv_order_mode).background =
                                context.getDrawables(R.drawable.bg_tag_cop)
                        findViewById<TextView>(ViewIds.tv_order_mode).text =
                                findViewById<TextView>(ViewIds.tv_order_mode).context.getString(R.string.cop)
                    }
                }

                // The status match ignores case through lowercase, so "Canceled" and "CANCELED"
                // both match. Null or any other value shows the completed string in the second
                // color, while canceled, no-show and incident share one color.
                when (receipt.transactionStatus?.lowercase(Locale.getDefault())) {
                    "canceled" -> {
                        findViewById<TextView>(ViewIds.tvStatus).setTextColor(Color.parseColor("#EE6352"))
                        findViewById<TextView>(ViewIds.tvStatus).text = context.getString(R.string.canceled)
                    }
                    "noshow" -> {
                        findViewById<TextView>(ViewIds.tvStatus).setTextColor(Color.parseColor("#EE6352"))
                        findViewById<TextView>(ViewIds.tvStatus).text = context.getString(R.string.noshow)
                    }
                    "incident" -> {
                        findViewById<TextView>(ViewIds.tvStatus).setTextColor(Color.parseColor("#EE6352"))
                        findViewById<TextView>(ViewIds.tvStatus).text = context.getString(R.string.incident)
                    }
                    else -> {
                        findViewById<TextView>(ViewIds.tvStatus).setTextColor(Color.parseColor("#4FAF4F"))
                        findViewById<TextView>(ViewIds.tvStatus).text = context.getString(R.string.status_completed)
                    }
                }

                // The image source is the driver id string joined to the booking's
                // vehicleImageRequest; the default car-type drawable serves for both loading and
                // failure.
                val imageUri = presenter.getDriverId() + receipt.vehicleImageRequest
                val request = Glide.with(context)
                        .load(imageUri)
                request.placeholder(R.drawable.ic_cartype_default)
                request.error(R.drawable.ic_cartype_default)
                request.into(findViewById<ImageView>(ViewIds.imvCarType))
            }

            // adapterPosition is read when the tap happens, not at bind time, so the reported
            // index follows the holder's current position.
            rootView.onClick { onItemClick(adapterPosition) }
        }
    }
}
