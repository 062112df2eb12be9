/*
 * Binds each route to a schedule_item row: departure and arrival zone in the route's direction and
 * its first price per seat. The distance and dot views are hidden, and a tap on the row passes its
 * route to onItemClick.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.woma.driver.R

/**
 * The routes a preferred-route search found (schedule_item rows): departure and arrival zone in the route's
 * direction and the first price per seat. A tapped row's route goes to [onItemClick].
 */
class RouteAdapter(
    private val items: ArrayList<RouteModel>,
    private val onItemClick: (RouteModel) -> Unit
) : RecyclerView.Adapter<RouteAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.schedule_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // Route number 1, or none, runs first to second zone; any other number swaps them, so
        // route 2 shows the second zone as departure.
        val from = if (item.routeNumber == 1 || item.routeNumber == null) item.firstLocation else item.secondLocation
        // The end that was not chosen as departure, found by reference comparison.
        val to = if (from === item.firstLocation) item.secondLocation else item.firstLocation
        view.findViewById<TextView>(R.id.tvZoneName1).text = from?.name
        view.findViewById<TextView>(R.id.tvZoneName2).text = to?.name
        // Only the first price is shown; with no prices the text is empty.
        val price = item.pricePerSeat?.firstOrNull()
        view.findViewById<TextView>(R.id.tvPrice).text =
            price?.let { CurrencyFormatter.MoneyFormatter.format(it.currencyISO, it.value) }
        view.findViewById<View>(R.id.tvDistance).hide()
        view.findViewById<View>(R.id.imvDot).hide()
        view.setOnClick { onItemClick(item) }
    }
}
