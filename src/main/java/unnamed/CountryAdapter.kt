/*
 * Lists Country items for a spinner: the closed view and the drop-down rows both come from the
 * country_item layout, showing the country name, its code and a flag background from getResId.
 * Both overrides follow the same path: inflate a layout only when no recycled view is given, store
 * the child views in a ViewHolder kept in the view's tag, then fill them from the item at the
 * position. The two overrides differ only in which id the flag is read from.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.woma.driver.R

/**
 * Resource 0 is passed to ArrayAdapter because both views are built here rather than by the base
 * class.
 */
class CountryAdapter(context: Context) : ArrayAdapter<Country>(context, 0) {
    private inner class ViewHolder {
        lateinit var nameView: TextView
        lateinit var codeView: TextView
        lateinit var flagView: ImageView
    }

    private val inflater = LayoutInflater.from(context)

    override fun getDropDownView(
        position: Int, convertView: View?, parent: ViewGroup
    ): View {
        // A recycled view arrives with the holder already in its tag, so findViewById runs only
        // once per inflated view.
        lateinit var view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.country_item, parent, false)
            holder = ViewHolder()
            holder.flagView = view.findViewById(R.id.image)
            holder.nameView = view.findViewById(R.id.country_name)
            holder.codeView = view.findViewById(R.id.country_code)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val country = getItem(position)
        // A null item leaves the row showing whatever it was last bound to.
        if (country != null) {
            holder.nameView.text = country.mName
            holder.codeView.text = country.mCountryCodeStr
            holder.flagView.setBackgroundResource(country.getResId(context))
        }
        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        lateinit var view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.country_item, parent, false)
            holder = ViewHolder()
            holder.nameView = view.findViewById(R.id.country_name)
            holder.codeView = view.findViewById(R.id.country_code)

            // The closed view reads its flag from a different id than the drop-down rows, so the
            // layout must contain both, and each must be an ImageView to match flagView.
            holder.flagView = view.findViewById(R.id.tvFlag)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val country = getItem(position)
        if (country != null) {
            holder.nameView.text = country.mName
            holder.codeView.text = country.mCountryCodeStr
            holder.flagView.setBackgroundResource(country.getResId(context))
        }
        return view
    }
}
