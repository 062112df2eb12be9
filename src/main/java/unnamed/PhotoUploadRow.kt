/*
 * Builds a form row for photo uploads: getView inflates the row, fills the label and description
 * from the rules, and adds one photo view per entry already in value. Photo views report their
 * actions back, a deletion removes both the entry and its view, and refreshView then shows or
 * hides the add thumbnail and the empty-state texts from the entry count. getView must run first,
 * since the other methods use the view it inflates.
 */
package unnamed;

import androidx.core.text.HtmlCompat
import com.woma.driver.R.string as StringIds
import com.woma.driver.R.layout as LayoutIds
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import kotlinx.android.synthetic.main.upload_image_row.view.*

@Suppress("DEPRECATION")
class PhotoUploadRow(
        val context: Context,
        val rules: ModifierRules,
        menuComponent: MenuComponent
) : BaseCounterItem(menuComponent) {

    lateinit var qupView: View
    @SuppressLint("InflateParams")
    override fun getView(): View {
        qupView = LayoutInflater.from(context).inflate(LayoutIds.upload_image_row, null, false)
        // When the item is required, the title goes through the format_required string and is
        // rendered as HTML; otherwise the plain titleLabel is shown.
        qupView.tv_label.text = if (item.isRequired == true) HtmlCompat.fromHtml(
                context.getString(
                        StringIds.format_required, rules.titleLabel
                ),
                0
        ) else rules.titleLabel
        qupView.tv_label.maxLines = 1
        qupView.tv_label.ellipsize = TextUtils.TruncateAt.END
        qupView.tv_description.text = rules.descriptionLabel

        // A null value becomes an empty list so that removals and the count in refreshView work on
        // a list; a non-null value of another type stays as is and adds no photos.
        if (value == null)
            value = arrayListOf<Any>()
       (value as? ArrayList<Any>)?.forEach { data ->
            addUploadedPhotoView(data)
        }
        // Tapping the add thumbnail only reports a CLICK to the callback; this method adds nothing
        // to value itself.
        qupView.imv_thump.setOnClickListener {
            callback?.invoke(Pair(CounterAction.CLICK, "button click"))
        }
        if (rules.showDivider == true) {
            qupView.view_divider.visibility = View.VISIBLE
        } else {
            qupView.view_divider.visibility = View.GONE
        }
        refreshView()
        return qupView
    }

    fun addUploadedPhotoView(data: Any) {
        val photoView = PhotoItemView(context, rules, item, data, false)
        val view = photoView.getView()
        // Any action from the photo view triggers refreshView, but only DELETE removes the entry
        // from value and its view from the photo strip.
        photoView.click = {
            if (it.first == CounterAction.DELETE) {
                (value as? ArrayList<Any>)?.remove(data)
                qupView.ll_photos?.removeView(view)
            }
            refreshView()
        }
        qupView.ll_photos?.addView(view)
        qupView.ll_photos?.visibility = View.VISIBLE
        // With at least one photo shown, the label and description are hidden; refreshView shows
        // them again once the count drops to 0.
        qupView.tv_label?.visibility = View.GONE
        qupView.tv_description?.visibility = View.GONE
    }

    fun refreshView() {
        val selections = (this.value as? ArrayList<Any>)
        val selectionCount = selections?.size
        // The add thumbnail hides only when the count equals selectionMax exactly; e.g. with a max
        // of 3, three entries hide it and deleting one leaves 2, which shows it again. A count
        // above the max leaves it visible.
        if (selectionCount == rules.selectionMax) {
            qupView.imv_thump.visibility = View.GONE
        } else {
            qupView.imv_thump.visibility = View.VISIBLE
        }
        // A nonzero count does not hide the texts here; addUploadedPhotoView does that.
        if (selectionCount == 0) {
            qupView.tv_label?.visibility = View.VISIBLE
            qupView.tv_description?.visibility = View.VISIBLE
        }

    }
}
