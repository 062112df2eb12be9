/*
 * Binds a list of contacts, given at construction, to the platform's two-line row, with the name
 * on the first line and the number on the second. Each bind reads the row's contact by position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The driver's emergency contacts in the SOS dialogs (name and number); a tap hands the contact to [onClick]. */
class EmergencyContactAdapter(
    private val contacts: List<EmergencyContact>,
    private val onClick: (EmergencyContact) -> Unit
) : RecyclerView.Adapter<EmergencyContactAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(android.R.id.text1)
        val phone: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contacts[position]
        holder.name.text = contact.name
        // The full number is preferred, and the bare number is used when full is null. A missing
        // phone leaves the line empty.
        holder.phone.text = contact.phone?.full ?: contact.phone?.number
        // The listener is set again on every bind, so a recycled row always reports the contact it
        // shows now.
        holder.itemView.setOnClickListener { onClick(contact) }
    }

    override fun getItemCount(): Int = contacts.size
}
