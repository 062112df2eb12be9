package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A booking's additional services with their fees ([currencyISO]). Read-only in the booking screens; otherwise
 * (adjusting the fees) a tap turns a service on or off, and an optional ("Compulsory" not in its type) one only.
 */
class ServicesAdapter(
    private val services: List<ServiceItem>,
    private val currencyISO: String?,
    private val readOnly: Boolean
) : RecyclerView.Adapter<ServicesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (readOnly) android.R.layout.simple_list_item_1 else android.R.layout.simple_list_item_multiple_choice
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = services[position]
        val compulsory = service.type?.contains("Compulsory") == true
        holder.text.text = "${service.name}${if (compulsory) "*" else ""}  ${CurrencyFormatter.MoneyFormatter.format(currencyISO, service.fee)}"
        (holder.text as? CheckedTextView)?.isChecked = service.active
        if (readOnly || compulsory) {
            holder.itemView.setOnClickListener(null)
        } else {
            holder.itemView.setOnClickListener {
                service.active = !service.active
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }

    override fun getItemCount(): Int = services.size
}
