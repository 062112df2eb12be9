/*
 * Builds one counter row with a label, a count, decrease and increase buttons, an optional amount
 * and a divider. getView seeds the count from the inherited value, then wires both buttons to
 * change it, re-check the bounds from rules, refresh the amount and number, and pass the new count
 * to callback. setButtonStates enables or dims each button against the min and max bounds.
 * formatTotal turns the count and price into the amount text. The count field outlives a single
 * getView call, so building the row again keeps the last count unless value is an Int or String.
 */
package unnamed

import com.woma.driver.R.string as StringIds
import com.woma.driver.R.layout as LayoutIds
import com.woma.driver.R.id as ViewIds2
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

class CounterItemView(val context: Context, val rules: ModifierRules, v: MenuComponent) : BaseCounterItem(v) {
    val price = v.price
    private var count = 0
    
    @SuppressLint("InflateParams")
    override fun getView(): View {
        val b = LayoutInflater.from(context).inflate(LayoutIds.counter_row, null, false)
        // Required items show the title through the format_required string, rendered as HTML,
        // while other items show the plain title.
        b.findViewById<TextView>(ViewIds2.tv_label).text = if (item.isRequired == true) {
            HtmlCompat.fromHtml(context.getString(StringIds.format_required, rules.titleLabel), HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            rules.titleLabel
        }
        b.findViewById<TextView>(ViewIds2.tv_label).maxLines = 1
        val f = value
        
        // Any other value type keeps the current count
        if (f is Int) {
            count = f
        } else if (f is String) {
            // A String that is not a plain integer makes toInt throw a NumberFormatException.
            count = f.toInt()
        }
        
        b.findViewById<TextView>(ViewIds2.tv_label).ellipsize = TextUtils.TruncateAt.END
        
        // A null minimum counts as 0 and a null maximum as Int.MAX_VALUE, so a missing bound
        // places no upper limit.
        val defaultValue = rules.selectionMin ?: 0
        val defaultValue2 = rules.selectionMax ?: Int.MAX_VALUE
        val textView = b.findViewById<TextView>(ViewIds2.tv_value)
        textView.text = count.toString()
        
        b.findViewById<TextView>(ViewIds2.tv_decrease).setOnClickListener {
            // The count is not clamped here, so the bounds hold only because setButtonStates
            // disables the button at a limit.
            count--
            setButtonStates(b.findViewById<TextView>(ViewIds2.tv_decrease), b.findViewById<TextView>(ViewIds2.tv_increase), count, defaultValue, defaultValue2)
            // Without a price, tv_amount is left as the layout shows it.
            price?.let { thres -> b.findViewById<TextView>(ViewIds2.tv_amount).text = formatTotal(count, rules.threshold, thres) }
            textView.text = count.toString()
            callback?.invoke(Pair(CounterAction.CLICK, count))
        }
        
        b.findViewById<TextView>(ViewIds2.tv_increase).setOnClickListener {
            count++
            setButtonStates(b.findViewById<TextView>(ViewIds2.tv_decrease), b.findViewById<TextView>(ViewIds2.tv_increase), count, defaultValue, defaultValue2)
            price?.let { thres -> b.findViewById<TextView>(ViewIds2.tv_amount).text = formatTotal(count, rules.threshold, thres) }
            textView.text = count.toString()
            callback?.invoke(Pair(CounterAction.CLICK, count))
        }
        
        setButtonStates(b.findViewById<TextView>(ViewIds2.tv_decrease), b.findViewById<TextView>(ViewIds2.tv_increase), count, defaultValue, defaultValue2)
        price?.let { b.findViewById<TextView>(ViewIds2.tv_amount).text = formatTotal(count, rules.threshold, it) }
        if (rules.showDivider ?: false) {
            b.findViewById<View>(ViewIds2.view_divider).visibility = View.VISIBLE
        } else {
            b.findViewById<View>(ViewIds2.view_divider).visibility = View.GONE
        }
        return b
    }
    
    /**
     * With min 0 and max 5, a count of 0 disables decrease, a count of 5 disables increase, and a
     * count of 3 enables both; disabled buttons are dimmed to half alpha.
     */
    fun setButtonStates(decreaseView: TextView, increaseView: TextView, tempCount: Int, tempMin: Int, tempMax: Int) {
        if (tempCount <= tempMin) {
            decreaseView.isEnabled = false
            decreaseView.alpha = 0.5f
            // When the count is at both bounds at once, increase keeps whatever state it had
            // before.
            if (tempCount < tempMax) {
                increaseView.isEnabled = true
                increaseView.alpha = 1.0f
            }
        } else if (tempCount >= tempMax) {
            increaseView.isEnabled = false
            increaseView.alpha = 0.5f
            decreaseView.isEnabled = true
            decreaseView.alpha = 1.0f
        } else {
            increaseView.isEnabled = true
            decreaseView.isEnabled = true
            increaseView.alpha = 1.0f
            decreaseView.alpha = 1.0f
        }
    }
    
    // Flat fee shows the unit price; otherwise only the count above the threshold is charged
    fun formatTotal(tempCount: Int, tempMin: Int?, thresholds: Price): String {
        // A flat fee shows the unit price whatever the count is.
        return if (item.isFlatFee ?: false) {
            CurrencyFormatter.MoneyFormatter.formatAmount(thresholds.iso, thresholds.value)
        } else {
            // With threshold 2, count 5 and price 1.5, this gives 3 units, shown as 4.5; a count
            // of 1 gives -1, shown as 0.
            val v = (tempCount) - (tempMin ?: 0)
            if (v <= 0) {
                CurrencyFormatter.MoneyFormatter.formatAmount(thresholds.iso, 0.0)
            } else {
                CurrencyFormatter.MoneyFormatter.formatAmount(thresholds.iso, v * thresholds.value)
            }
        }
    }
}
