package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.woma.driver.R

/**
 * Resource id 0 is passed because getView inflates its own row layout.
 */
class ReferralHistoryAdapter(mContext: Context, val presenter: ReferralHistoryViewModel) : ArrayAdapter<ReferralItem?>(
    mContext, 0
) {
    @JvmField
    var context: Context? = mContext

    /**
     * Provide a reference to the views for each data item Complex data items may need more than one
     * view per item, and you provide access to all the views for a data item in a view holder
     */
    inner class ViewHolder {
        var nameView: TextView? = null
        var dateView: TextView? = null
        var statusView: TextView? = null
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val currentView: View
        val viewHolder: ViewHolder
        var convertView: View? = convertView
        if (convertView == null) { // If there's no view to re-use, inflate a brand new view for row
            viewHolder = ViewHolder()
            // The context must be an Activity, or this cast throws.
            convertView = (context as Activity).getLayoutInflater().inflate(R.layout.referral_history_item, parent, false)!!
            viewHolder.nameView = convertView.findViewById<View>(R.id.tvItemRefereeName) as TextView
            viewHolder.dateView = convertView.findViewById<View>(R.id.tvItemFirstCompletedDate) as TextView
            viewHolder.statusView = convertView.findViewById<View>(R.id.tvMoney) as TextView
            convertView.setTag(viewHolder)
        } else { // No inflation, this view can be recycled.
            viewHolder = convertView.getTag() as ViewHolder
        }
        currentView = convertView
        // Every item in the adapter must be non-null.
        val currentRefItem = getItem(position)!!
        viewHolder.nameView!!.setText(currentRefItem.refereeName)

        if (currentRefItem.firstBookingDate != null) {
            viewHolder.dateView!!.setText(
                DateUtils.format(
                    currentRefItem.firstBookingDate!!,
                    presenter.isReferralEnabled()
                )
            )
        } else {
            // Cleared so a recycled row does not keep the previous row's date.
            viewHolder.dateView!!.setText("")
        }

        // A first booking date marks the referral as active. Both views are set in each branch
        // because a recycled row may carry the other state.
        if (currentRefItem.firstBookingDate != null) {
            viewHolder.statusView?.apply {
                visibility()
            }
            viewHolder.statusView?.apply {
                text = this@ReferralHistoryAdapter.getContext().getString(R.string.active)
            }
            viewHolder.dateView?.apply {
                visibility()
            }
            viewHolder.dateView!!.setText(
                DateUtils.format(
                    currentRefItem.firstBookingDate!!,
                    presenter.isReferralEnabled()
                )
            )
        } else {
            viewHolder.statusView?.apply {
                gone()
            }
            viewHolder.dateView?.apply {
                gone()
            }
        }
        return currentView
    }
}
