/*
 * Shows a list of Car entries in a RecyclerView, each row with the car's type name, plate number
 * and a radio button, and narrows the list by vehicle type and plate text. allPlates holds the
 * full list and is made as a copy of displayedPlates the first time either filtering path runs;
 * after that, each filter rebuilds displayedPlates from it. The Filterable filter matches plate
 * text on a worker thread and applies the type filter in publishResults, while filter() applies
 * both at once on the calling thread. The checked row is tracked by car id in searchText, which
 * bind reads and a row click sets.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.woma.driver.R
import java.util.Locale
import com.woma.driver.R.id as ViewIds

class LicensePlateAdapter : RecyclerView.Adapter<LicensePlateAdapter.PlateViewHolder>(), Filterable {
    /**
     * Unfiltered master list. It stays null until the first filtering, so until then addPlates
     * only extends displayedPlates.
     */
    private var allPlates : MutableList<Car>? = null
    private var displayedPlates : MutableList<Car> = mutableListOf()
    /**
     * Type name to keep, or "All" to keep every type; set by filter() and reused by
     * publishResults.
     */
    private var vehicleFilter = "All"
    /**
     * Holds the selected car's _id, not search text; the row whose item._id equals it exactly,
     * case-sensitive, shows a checked radio button.
     */
    private var searchText : String? = null

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on the Filter's worker thread. Matching is a case-insensitive substring test
             * after Locale.US lowercasing, so the prefix "ab1" matches "XAB12"; a car with a null
             * or empty plate never matches a non-empty prefix.
             */
            override fun performFiltering(prefix: CharSequence): FilterResults {
                val results = FilterResults()
                if (allPlates == null) {
                    allPlates = ArrayList(displayedPlates)
                }
                // An empty prefix returns a copy of the whole master list.
                if (prefix.isEmpty()) {
                    val list = ArrayList(allPlates!!)
                    results.values = list
                    results.count = list.size
                } else {
                    val filteredList = allPlates!!.filter {
                        val plateNumber = it.plateNumber?.toLowerCase(Locale.US)
                        if (!plateNumber.isNullOrEmpty()) {
                            plateNumber.contains(prefix.toString().lowercase(Locale.US))
                        } else false
                    }
                    // Hands publishResults a fresh list, so that replacing displayedPlates never
                    // aliases allPlates.
                    val list = ArrayList(filteredList)
                    results.values = list
                    results.count = list.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // Runs on the UI thread and applies the type chosen by the latest filter() call on
                // top of the text matches. The cast holds because performFiltering always stores
                // an ArrayList of Car in values.
                val filteredList = (results.values as MutableList<Car>).filter {
                    vehicleFilter == "All" || it.type.name == vehicleFilter
                }
                displayedPlates = ArrayList(filteredList)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return displayedPlates.size
    }

    override fun onBindViewHolder(holder: PlateViewHolder, position: Int) {
        // Reads by the holder's adapter position rather than the position argument.
        val item = displayedPlates[holder.adapterPosition]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlateViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.license_plate_item, parent, false)
        return PlateViewHolder(view)
    }

    fun addPlates(collection : List<Car>) {
        // When allPlates exists, the new cars also go into it, so later filters see them;
        // displayedPlates receives them whatever filter is active.
        displayedPlates.addAll(collection)
        allPlates?.addAll(collection)
        notifyDataSetChanged()
    }

    /**
     * The position indexes the filtered list shown on screen, not the master list.
     */
    fun getPlate(position : Int) : Car {
        return displayedPlates[position]
    }

    fun filter(filterVehicle : String, search : String) {
        vehicleFilter = filterVehicle
        if (allPlates == null) {
            allPlates = ArrayList(displayedPlates)
        }
        // Filters by type first and then by text. For example, filter("Truck", "12") keeps only
        // cars whose type.name is exactly "Truck" and whose plate contains "12", ignoring case.
        val searchFilter = allPlates!!.filter {
            filterVehicle == "All" || it.type.name == filterVehicle
        }

        // An empty search skips the text test and keeps every car that passed the type filter.
        val textFilter = if (search.isNotEmpty()) {
            searchFilter.filter {
                val plateNumber = it.plateNumber?.toLowerCase(Locale.US)
                if (!plateNumber.isNullOrEmpty()) {
                    plateNumber.contains(search.toLowerCase(Locale.US))
                } else false
            }
        } else searchFilter

        displayedPlates = ArrayList(textFilter)
        notifyDataSetChanged()
    }

    /**
     * Changes the selection without notifying the adapter, so visible radio buttons update only on
     * the next rebind.
     */
    fun selectPlate(plateId : String?) {
        searchText = plateId
    }

    /** The id of the car whose radio button is checked, or null. */
    fun selectedPlate(): String? = searchText

    inner class PlateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item : Car) {
            itemView.apply {
                val type = item.type
                findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvCarType).apply {
                    text = type.name
                }
                val name = item.plateNumber
                findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPlate).apply {
                    text = name
                }
                findViewById<AppCompatRadioButton>(ViewIds.rbSelect).apply {
                    // Unchecked when nothing is selected.
                    isChecked = (searchText?.equals(item._id, ignoreCase = false)) ?: false
                }
                // A click selects this car and rebinds every row, so the previously checked row
                // unchecks and only one row stays checked.
                onClick {
                    searchText = item._id
                    notifyDataSetChanged()
                }
            }
        }

    }
}
