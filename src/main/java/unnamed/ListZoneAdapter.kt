/*
 * Binds each zone to a check box built in code with 12 dp padding, and reports each user toggle by
 * adapter position. The adapter never writes the new state back into zones.
 */
package unnamed

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/**
 * The zones of the marketplace filter as check boxes, checked when the zone is current; a toggle reports the
 * row's position and new state to [onChecked].
 */
class ListZoneAdapter(
    private val zones: ArrayList<ZoneResponse.Zone>,
    private val onChecked: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<ListZoneAdapter.ViewHolder>() {

    class ViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)

    override fun getItemCount(): Int = zones.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val checkBox = CheckBox(parent.context)
        val padding = (parent.resources.displayMetrics.density * 12).toInt()
        checkBox.setPadding(padding, padding, padding, padding)
        checkBox.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return ViewHolder(checkBox)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val zone = zones[position]
        // Cleared first, so setting isChecked for this zone does not fire the listener left over
        // from the row this holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.text = zone.zoneName
        holder.checkBox.isChecked = zone.isCurrentZone == true
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            val p = holder.bindingAdapterPosition
            if (p != RecyclerView.NO_POSITION) onChecked(p, checked)
        }
    }
}
