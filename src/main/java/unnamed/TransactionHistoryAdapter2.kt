/*
 * Shows transaction history entries in a RecyclerView, one inflated row per item. Each bind fills
 * the date, status, reason and amount. The status string comes from typeLabelRes and the reason
 * text from a when on item.type, so both must agree on which types exist. The caller's onClick
 * gets the reason as displayed, not the raw field.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.lib.ui.TextView
import com.woma.driver.R

class TransactionHistoryAdapter2 (
    private val list: List<TransactionHistory>,
    private val showTime: Boolean,
    private val onClick: (String) -> Unit
) :
    RecyclerView.Adapter<TransactionHistoryAdapter2.TransactionViewHolder>() {

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        holder.bindItem(list[position], onClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.transaction_history_item, parent, false)
        return TransactionViewHolder(view)
    }

    inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindItem(item: TransactionHistory, onClick: (String) -> Unit) {
            val context = itemView.context
            val tvDate = itemView.findViewById<TextView>(R.id.tvDate)
            // Cleared first because rows are recycled; without this, an item with no date would
            // keep the previous row's date.
            tvDate.text = ""
            item.dateAndTime?.let {
                tvDate.text = DateFormatter.formatDateTime(it, showTime)
            }

            val tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
            // typeLabelRes returns 0 for unlisted types, which leaves the status blank instead of
            // calling getString with an invalid id.
            tvStatus.text =
                if (typeLabelRes(item.type) == 0) "" else context.getString(typeLabelRes(
                    item.type
                )
                )

            val tvReason = itemView.findViewById<TextView>(R.id.tvReason)
            tvReason.text = when (item.type) {
                0 -> {
                    val reason = item.reason
                    //Credit Card *2323
                    if(!reason.isNullOrEmpty())
                        // Only the last four characters are shown, so a reason of "12345678"
                        // becomes the card label followed by " *5678".
                        context.getString(R.string.credit_card) + " *" + reason.takeLast(4)
                    else context.getString(R.string.credit_card)
                }
                1 -> {
                    item.reason
                }
                2 -> {
                    //#1111
                    "#${item.reason}"
                }
                3 -> {
                    context.getString(R.string.gcash_reason, item.reason)
                }
                4-> {
                    context.getString(R.string.transfer_credit)
                }
                5-> {
                    //[channelLog] (RP #reason)
                    if (item.channelLog.isNullOrEmpty()) {
                        context.getString(
                            R.string.molpay_reason,
                            item.reason
                        )
                    } else {
                        // A channel log of "ABC" and a reason of "42" give "ABC (RP #42)".
                        String.format(
                            "%s (RP #%s)",
                            item.channelLog,
                            item.reason
                        )
                    }
                }
                6,
                7-> {
                    //reason || #bookingId
                    if(!item.reason.isNullOrEmpty()) item.reason else "#${item.bookingId}"
                }
                else -> {
                    ""
                }
            }
            // The click hands over the displayed text, so for type 0 the caller gets the masked
            // card label.
            tvReason.setSafeOnClick {
                onClick(tvReason.text.toString())
            }

            val tvAmount = itemView.findViewById<TextView>(R.id.tvAmount)
            tvAmount.text = CurrencyFormatter.formatAmount(item.currency, item.amount)
            // Zero counts as non-negative and gets the same color as credits.
            val color = if (item.amount >= 0) "#59A902" else "#F9645B"
            tvAmount.setTextColor(Color.parseColor(color))
        }
    }

    /**
     * Maps a transaction type to its status string resource. Types 0, 3, 4 and 5 share one label,
     * 6 and 7 share another, and 0 means no label.
     */
    private fun typeLabelRes(type: Int): Int {
        return when (type) {
            0, 3, 4, 5 -> R.string.top_up
            1 -> R.string.edit_balance
            2 -> R.string.book_deduction
            6, 7 -> R.string.cash_in_lieu_debit
            else -> 0
        }
    }
}
