/*
 * Shows each AdditionalService as a row with its name and its fee, formatted in the adapter's
 * currency. getView inflates a row only when no recycled view is passed in. It keeps the row's two
 * text views in a ViewHolder stored in the view's tag, so recycled rows skip the findViewById
 * lookups.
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

class AdditionalServicesCompletedAdapter(mContext: Context, currency: String) : ArrayAdapter<AdditionalService>(mContext, 0) {

    private var context = mContext
    var currency = currency

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val holder: View

        if (convertView == null) {
            viewHolder = ViewHolder()
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            holder = (context as Activity).layoutInflater.inflate(R.layout.additional_services_completed_item, parent, false)
            viewHolder.nameView = holder.findViewById(R.id.tvAddlServiceName)
            viewHolder.valueView = holder.findViewById(R.id.tvAddlServiceValue)

            holder.tag = viewHolder
        } else {
            // A recycled view's tag is a ViewHolder only if this adapter inflated that view.
            viewHolder = convertView.tag as ViewHolder
            holder = convertView
        }

        val item = getItem(position)

        if (item != null) {
            when {
                // A type containing "Compulsory" adds an asterisk, so a name "Toll" shows "Toll*";
                // a null type shows the plain name.
                item.type?.contains("Compulsory") == true -> viewHolder.nameView.text = item.name + "*"
                else -> viewHolder.nameView.text = item.name
            }
            // currency is read on every bind, so changing it affects rows bound after the change.
            viewHolder.valueView.text = CurrencyFormatter.MoneyFormatter.format(currency, item.fee)
        }

        return holder
    }

    inner class ViewHolder {
        lateinit var nameView: TextView
        lateinit var valueView: TextView
    }
}
