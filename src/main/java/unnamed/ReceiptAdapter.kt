/*
 * Binds Booking items into rows of a receipt list. getView inflates receipt_item only for rows it
 * cannot recycle, caches the row's TextViews in a ViewHolder stored as its tag, and then fills
 * them from the booking. It asks presenter.isTransportEnabled() how to format the time.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.woma.driver.R
import java.util.Date

/**
 * mContext must be an Activity, because getView casts it to reach layoutInflater; any other
 * Context throws ClassCastException.
 */
class ReceiptAdapter(private var mContext: Context, private val presenter: HistoryViewModel)
    : ArrayAdapter<Booking>(mContext, 0) {

    @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var holder: ViewHolder
            var view = convertView
            // A null convertView means there is no row to reuse, so a new one is inflated and its
            // views are looked up once; otherwise the holder is taken from the tag.
            if (view == null) {
                holder = ViewHolder()
                view = (mContext as Activity).layoutInflater
                    .inflate(R.layout.receipt_item, parent, false)
                holder.bookId = view!!.findViewById(R.id.tvBookID)
                holder.time = view.findViewById(R.id.tvTime)
                holder.total = view.findViewById(R.id.tvTotal)
                holder.status = view.findViewById(R.id.tvStatus)
                holder.pickup = view.findViewById(R.id.tvPickup)
                holder.destination = view.findViewById(R.id.tvDestination)
                holder.extraDestination = view.findViewById(R.id.tvExtraDestination)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            // The item and bookId must be non-null, or binding throws NullPointerException. With no
            // completed time, the current time is shown, as the history list does.
            val booking = getItem(position)!!
            val bookId = booking.bookId!!
            // A bookId of 123 shows as #123.
            holder.bookId!!.text = "#$bookId"
            holder.time!!.text = DateUtils.DateFormatter.formatTime(
                    booking.completedTime ?: Date().toString(),
                booking.timeZoneDestination, presenter.isTransportEnabled()
                )
            holder.total!!.text =
                CurrencyFormatter.MoneyFormatter.format(booking.currencyISO, booking.total)
            holder.status!!.setText(Booking.getLabelResId(booking.transactionStatus,
                booking.canceller))
            holder.pickup!!.text = booking.pickup
            // Rows are reused, so the destination view must be shown again as well as hidden; a
            // null or empty destination hides it.
            if (booking.destination == null || booking.destination!!.isEmpty())
                hide(holder.destination!!)
            else {
                show(holder.destination!!)
                holder.destination!!.text = booking.destination
            }
            return view
        }

    /**
     * Holds one row's views so that recycled rows skip findViewById; the fields stay null until
     * getView fills them.
     */
    inner class ViewHolder {
        var bookId: TextView? = null
        var time: TextView? = null
        var total: TextView? = null
        var status: TextView? = null
        var pickup: TextView? = null
        var destination: TextView? = null
        var extraDestination: TextView? = null
    }
    }
