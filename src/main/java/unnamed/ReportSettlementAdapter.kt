/*
 * Binds SettlementItem rows into a list, showing each row's settled date, its date range and its
 * paid amount. Rows are recycled through a ViewHolder kept in the view's tag. Dates are formatted
 * with a flag read from the presenter, and amounts use the currency given to the constructor. Row
 * backgrounds alternate by position.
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

internal class ReportSettlementAdapter(
    var mContext: Context,
    val presenter: ReportSettlementViewModel,
    val currency: String? = "USD"
) : ArrayAdapter<SettlementItem>(mContext, 0) {

    /**
     * Caches the three TextViews of one inflated row, so a recycled row skips the findViewById
     * lookups.
     */
    inner class ViewHolder {
        var totalAmountView: TextView? = null
        var dateView: TextView? = null
        var dateRangeView: TextView? = null
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // A new row is inflated only when there is no convertView; otherwise the holder stored in
        // its tag is reused.
        if (convertView == null) {
            holder = ViewHolder()
            // The cast requires mContext to be an Activity; any other Context throws a
            // ClassCastException here.
            val inflater = (mContext as Activity).layoutInflater
            view = inflater.inflate(R.layout.item_settlement, parent, false)!!

            holder.dateView = view.findViewById<View>(R.id.tvItemDate) as TextView
            holder.dateRangeView = view.findViewById<View>(R.id.tvItemDateRange) as TextView
            holder.totalAmountView = view.findViewById<View>(R.id.tvTitleTotalAmount) as TextView

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // If getItem returns null, the text views keep whatever a recycled row last showed; only
        // the background is updated.
        val item = getItem(position)
        item?.let {
            // isReportAvailable() is passed as the second argument of every formatDate call in
            // this row.
            val from = DateFormatter.formatDate(it.rangeFrom, presenter.isReportAvailable())
            val to = DateFormatter.formatDate(it.rangeTo, presenter.isReportAvailable())

            // The start and end of the range appear on two lines in the same TextView.
            holder.dateRangeView!!.text = "$from\n$to"
            holder.dateView!!.text = DateFormatter.formatDate(it.settledDate, presenter.isReportAvailable())
            holder.totalAmountView!!.text =
                MoneyFormatter.formatAmount(currency!!, it.paidAmount)
        }

        // Alternate row backgrounds
        if (position % 2 == 0) {
            // For example, position 0 gets windowBackground and position 1 gets bgButtonMore.
            view.setBackgroundColor(context.getColorCompat(R.color.windowBackground))
        } else {
            view.setBackgroundColor(context.getColorCompat(R.color.bgButtonMore))
        }
        return view
    }
}
