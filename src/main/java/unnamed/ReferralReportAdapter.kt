/*
 * Renders referral report rows for an ArrayAdapter, reusing row views through a ViewHolder stored
 * in each row's tag. Each row shows the date in the presenter's date format, the booking id, the
 * passenger, the subtotal and the earning in the item's currency, plus a note on how the earning
 * was computed. Rows alternate between two background colours by position parity. The resource id
 * 0 passed to the superclass is never used, because getView inflates rows itself. The context must
 * be an Activity, since getView casts it to one.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.woma.driver.R

class ReferralReportAdapter(context: Context, private val presenter: ReferralPresenter) :
    ArrayAdapter<ReferralReportItem>(context, 0) {
    private var adapterContext: Context? = context

    /**
     * A referralType equal to "percent", ignoring case, gives the percent text, with a limit
     * variant when isReferralMaxAmount is true. Any other value, including null, gives the
     * fixed-amount string. The percent branch requires a non-null currencyISO and
     * isReferralMaxAmount.
     */
    private fun formatReferralEarning(model: ReferralReportItem): String {
        return if ("percent".equals(model.referralType, ignoreCase = true)) {
            val percent = CurrencyFormatter.MoneyFormatter.format(model.currencyISO!!, model.referralPercent)
            if (model.isReferralMaxAmount!!) {
                val maxAmount = CurrencyFormatter.MoneyFormatter.format(model.currencyISO!!, model.referralMaxAmount)
                context.getString(R.string.referral_earning_percent_limit, percent, maxAmount)
            } else {
                context.getString(R.string.referral_earning_percent, percent)
            }
        } else {
            context.getString(R.string.fixed_amount)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val rowView: View

        // A new row is inflated and its views are looked up once; recycled rows get their holder
        // back from the tag, which skips the findViewById calls.
        if (view == null) {
            viewHolder = ViewHolder()
            val inflater = (adapterContext as Activity).layoutInflater
            rowView = inflater.inflate(R.layout.referral_report_item, parent, false)

            viewHolder.dateView = rowView.findViewById(R.id.tvItemDate)
            viewHolder.bookIdView = rowView.findViewById(R.id.tvItemBookId)
            viewHolder.passengerView = rowView.findViewById(R.id.tvItemPassenger)
            viewHolder.subtotalView = rowView.findViewById(R.id.tvItemSubtotal)
            viewHolder.earningView = rowView.findViewById(R.id.tvItemReferralEarning)
            viewHolder.noteView = rowView.findViewById(R.id.tvItemNote)

            rowView.tag = viewHolder
        } else {
            rowView = view
            viewHolder = rowView.tag as ViewHolder
        }

        val model = getItem(position)

        // getItem must return non-null here. The date is turned into a string before DateFormatter
        // applies the presenter's pattern.
        viewHolder.dateView.text = DateFormatter.format(model!!.date.toString(), presenter.dateFormat())
        viewHolder.bookIdView.text = model.bookingId
        viewHolder.passengerView.text = model.customerName
        viewHolder.subtotalView.text = CurrencyFormatter.MoneyFormatter.format(model.currencyISO!!, model.subTotalAfterPromotion)
        viewHolder.earningView.text = CurrencyFormatter.MoneyFormatter.format(model.currencyISO!!, model.referralEarning)
        viewHolder.noteView.text = formatReferralEarning(model)

        // Even positions use windowBackground and odd positions use bgButtonMore. The colour is
        // set on every bind because a recycled row keeps the colour from its previous position.
        if (position % 2 == 0) {
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackground))
        } else {
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.bgButtonMore))
        }

        return rowView
    }

    /**
     * Holds the six row TextViews; they are assigned only in getView's inflate branch, before the
     * first bind.
     */
    inner class ViewHolder {
        lateinit var dateView: TextView
        lateinit var bookIdView: TextView
        lateinit var passengerView: TextView
        lateinit var subtotalView: TextView
        lateinit var earningView: TextView
        lateinit var noteView: TextView
    }
}
