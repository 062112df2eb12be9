/*
 * Fills each row of a ListView of the fare report's bookings from a Booking. Rows are recycled. A
 * Holder stored in each inflated view's tag keeps its six text views, so getView only finds them
 * once per view. Time and money text comes from DateUtils and CurrencyFormatter, with the report
 * view model supplying one formatting flag.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.woma.driver.R

/**
 * The fare report's bookings, one receipt row each (booking id, completion time, fare, status, pick-up and
 * destination), with the report's sums ([totals]) they add up to.
 */
class TicketAdapter(
    context: Context,
    private val presenter: ReportFareDetailViewModel,
    val totals: ReportTotals
) : ArrayAdapter<Booking>(context, 0) {

    /**
     * Built only when a row view is first inflated; recycled views reuse it through their tag.
     */
    private class Holder(view: View) {
        val bookId: TextView = view.findViewById(R.id.tvBookID)
        val time: TextView = view.findViewById(R.id.tvTime)
        val total: TextView = view.findViewById(R.id.tvTotal)
        val status: TextView = view.findViewById(R.id.tvStatus)
        val pickup: TextView = view.findViewById(R.id.tvPickup)
        val destination: TextView = view.findViewById(R.id.tvDestination)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView already carries its Holder in its tag. Only a freshly inflated
        // view gets a new one.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.receipt_item, parent, false)
            .also { it.tag = Holder(it) }
        val holder = view.tag as Holder
        val ticket = getItem(position) ?: return view
        holder.bookId.text = "#${ticket.bookId.orEmpty()}"
        // A booking without a completion time shows an empty time instead of the previous row's
        // text.
        holder.time.text = ticket.completedTime?.let {
            DateUtils.DateFormatter.formatTime(it, ticket.timeZoneDestination, presenter.canViewReport())
        }.orEmpty()
        holder.total.text = CurrencyFormatter.MoneyFormatter.format(ticket.currencyISO, ticket.total)
        // The status label's text resource depends on both the transaction status and who
        // cancelled.
        holder.status.setText(Booking.getLabelResId(ticket.transactionStatus, ticket.canceller))
        holder.pickup.text = ticket.pickup
        // Every row sets the destination's visibility both ways. A recycled row hidden for an
        // empty destination is shown again when its next booking has one.
        if (ticket.destination.isNullOrEmpty()) {
            holder.destination.gone()
        } else {
            holder.destination.visibility()
            holder.destination.text = ticket.destination
        }
        return view
    }
}
