/*
 * Shows a driver's transaction history in a RecyclerView, one row per transaction. The adapter
 * inflates transaction_history_item rows and passes each transaction to its view holder. The
 * holder fills in the date, a status label, a detail line and a colored amount. Each field is
 * chosen from the transaction type, lowercased with Locale.US so matching ignores case, and
 * shortDate is passed to DateFormatter for every row.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import java.util.Locale
import com.woma.driver.R.id as ViewIds

/**
 * Rows are read from transactions by adapter position, so the list order is the display order and
 * its size is the row count.
 */
class TransactionHistoryAdapter(
    private val transactions: List<TransactionHistoryResponse.Transaction>,
    private val shortDate: Boolean
): RecyclerView.Adapter<TransactionHistoryAdapter.TransactionViewHolder>() {

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        holder.bind(transactions[position])
    }

    override fun getItemCount(): Int {
        return transactions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.transaction_history_item, parent, false)
        return TransactionViewHolder(view)
    }

    /**
     * Types not listed here, including "netearning", fall through to the net_earning label. Using
     * Locale.US keeps the lowercasing the same on devices whose locale lowercases "I" differently.
     */
    private fun getStatusRes(type: String) : Int {
        return when(type.toLowerCase(Locale.US)) {
            "tipaftercompleted" -> R.string.tip_after_ride
            "updatedbalance" -> R.string.type_update_balance
            "payout" -> R.string.type_payout
            "referralearning" -> R.string.referral_earning
            "creditwallet" -> R.string.transfer_to_credit_wallet
            "bankaccount" -> R.string.transfer_to_bank
            else -> R.string.net_earning
        }
    }

    inner class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(item: TransactionHistoryResponse.Transaction) {
            // binding data
            itemView.apply {
                // A null date gives empty text, which also clears any date left over from a
                // recycled row.
                findViewById<TextView>(ViewIds.tvDate).text = item.date?.let {
                    DateFormatter.format(
                        it,
                        shortDate
                    )
                } ?: ""
                // A null type throws here, before the reason and amount are set.
                findViewById<TextView>(ViewIds.tvStatus).text = context.getString(getStatusRes(item.type!!))
                // For example, type "NetEarning" with bookId 42 shows "#42", and bank transfers
                // show the receiver account after "*". Creditwallet and unknown types get empty
                // text.
                findViewById<TextView>(ViewIds.tvReason).text = when(item.type?.toLowerCase(Locale.US)){
                    "payout", "updatedbalance" -> item.reason
                    "netearning", "tipaftercompleted", "referralearning" -> "#${item.bookId}"
                    "bankaccount" -> "*${item.receiverAccount}"
                    else -> ""
                }
                findViewById<TextView>(ViewIds.tvAmount).apply {
                    // Outgoing types always get a leading minus and red text, so a payout of 12
                    // shows "-" before the formatted 12.
                    when(item.type?.toLowerCase(Locale.US)) {
                        "payout", "bankaccount", "creditwallet" -> {
                            //Transfer to bank account and credit wallet has same behaviors
                            //as payout
                            text = "-${MoneyFormatter.format(item.currencyISO, item.amount)}"
                            setTextColor(Color.parseColor("#F9645B"))
                        }
                        "netearning", "tipaftercompleted", "updatedbalance" -> {
                            // Zero is not positive, so an amount of 0 shows red, like negatives.
                            // No minus is added in this branch.
                            if (item.amount > 0) {
                                text = MoneyFormatter.format(item.currencyISO, item.amount)
                                setTextColor(Color.parseColor("#59A902"))
                            } else{
                                text = MoneyFormatter.format(item.currencyISO, item.amount)
                                setTextColor(Color.parseColor("#F9645B"))
                            }
                        }
                        else -> {
                            // Other types, such as referralearning, show green whatever the
                            // amount's sign.
                            text = MoneyFormatter.format(item.currencyISO, item.amount)
                            setTextColor(Color.parseColor("#59A902"))
                        }
                    }
                }
            }
        }
    }
}
