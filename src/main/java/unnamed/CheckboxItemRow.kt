/*
 * Builds one menu row with a label, an icon and a checkbox-style TextView whose tap does one of
 * three things, depending on the item: open a bottom sheet of modifiers, ask for confirmation, or
 * toggle in place. getView inflates the row, seeds its selection from value or item.isSelected,
 * and keeps the view in container, which isChecked reads, so getView must run first. Results leave
 * through callback as a CounterAction with a payload: CHECK with the new state, MODIFIER after a
 * save, and BACK after a confirmed "back" action.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import com.woma.driver.R.drawable as DrawableIds
import com.woma.driver.R.layout as LayoutIds
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.woma.driver.R.id as ViewIds

class CheckboxItemRow(
    val context: Context,
    val rules: ModifierRules,
    item: MenuComponent
): BaseCounterItem(item) {

    /**
     * Reads and writes the inflated row's checkbox; before getView has run, container is
     * uninitialized and access throws.
     */
    var isChecked: Boolean
        get() = container.findViewById<TextView>(ViewIds.checkbox).isSelected
        set(value) {
            container.findViewById<TextView>(ViewIds.checkbox).isSelected = value
        }
    private lateinit var container: View

    @SuppressLint("InflateParams")
    override fun getView(): View {
        val v = LayoutInflater.from(context).inflate(LayoutIds.checkbox_row, null,false)
        v.findViewById<TextView>(ViewIds.tv_label).text = rules.titleLabel ?: item.name
        v.findViewById<TextView>(ViewIds.tv_label)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                IconResolver.resolveIconRes(rules), 0, 0, 0)

        if (item.isSellable == true) {
            item.price?.let {
                v.findViewById<TextView>(ViewIds.checkbox).text =
                    CurrencyFormatter.formatPrice(it.iso, it.value)
            }
        }

        value?.let {
            // A String counts as true only for "true" in any case; any value that is neither a
            // String nor a Boolean fails the cast.
            val checked = if (it is String) it.toBoolean() else it as Boolean
            item.isSelected = checked
        }
        v.findViewById<TextView>(ViewIds.checkbox).isSelected = item.isSelected

        // BEHAVIOR
        v.findViewById<TextView>(ViewIds.checkbox).setOnClickListener {
            if (item.hasModifiers()) {
                showModifierDialog(v)
            } else if (item.isActionable == true) {
                showConfirmDialog()
            } else {
                // The toggle is shown first and reverted only when the callback returns false; a
                // null or non-Boolean result keeps it.
                val checked = !v.findViewById<TextView>(ViewIds.checkbox).isSelected
                v.findViewById<TextView>(ViewIds.checkbox).isSelected = checked
                val result = callback?.invoke(Pair(CounterAction.CHECK, checked))
                if (result is Boolean && !result)
                    v.findViewById<TextView>(ViewIds.checkbox).isSelected = !checked
            }
        }
        // The "circle" style puts a radio drawable at the end position, and every other style gets
        // the checkbox drawable.
        v.findViewById<TextView>(ViewIds.checkbox).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,0,
            if (rules.style == "circle")
                DrawableIds.radio_selector
            else
                DrawableIds.checkbox_selector, 0)
        // While disabled the checkbox takes no clicks, so none of the branches above can run.
        v.findViewById<TextView>(ViewIds.checkbox).isEnabled =
            item.isFieldable == true || item.isSellable == true
        if (rules.showDivider == true) {
            v.findViewById<View>(ViewIds.view_divider).visibility = View.VISIBLE
        } else {
            v.findViewById<View>(ViewIds.view_divider).visibility = View.GONE
        }
        // Stored last, so isChecked works only on the view this call returned.
        container = v
        return v
    }

    private fun showConfirmDialog() {
        val promptsView = LayoutInflater.from(context).inflate(LayoutIds.dialog_confirm, null)
        // No dialog is shown when the context is not a FragmentActivity.
        val activity = context as? FragmentActivity ?: return
        val alert = DialogFactory.createAlertBuilder(activity) ?: return

        alert.setView(promptsView)
        // Without cancel on outside touch or back, only the two buttons close the dialog.
        alert.setCancelable(false)

        val tvContent = promptsView.findViewById<TextView>(ViewIds.tv_content_mess)
        val btnYes = promptsView.findViewById<Button>(ViewIds.btnYes)
        val btnNo = promptsView.findViewById<Button>(ViewIds.btnNo)

        tvContent.text = rules.actionMessage
        val alertD = alert.show()
        btnYes.setOnClickListener {
            // Any other action just closes the dialog without a callback.
            if ("back".equals(rules.action, ignoreCase = true)) {
                callback?.invoke(Pair(CounterAction.BACK, ""))
            }
            alertD.cancel()
        }
        btnNo.setOnClickListener { alertD.cancel() }
    }

    @SuppressLint("InflateParams")
    private fun showModifierDialog(rowView: View) {
        val activity = context as? FragmentActivity ?: return
        val dialog = DialogFactory.createBottomSheet(activity) ?: return
        val lView = LayoutInflater.from(context)
            .inflate(LayoutIds.dialog_container, null,
                false)
        lView.findViewById<LinearLayout>(ViewIds.ll_modifier).removeAllViews()
        // Only the first modifier group is offered, and an empty group list makes get(0) throw.
        val fb = item.modifierGroups?.get(0)
        val modifiers = fb?.modifiers
        children.clear()

        if (fb != null && modifiers != null) {
            modifiers.forEach { modifier ->
                val pb = ModifierRowFactory.create(modifier, context)
                // Marks the row selected while any modifier is picked and rejects picks past the group's maximum
                pb.setSelectionCheck { _ ->
                    val numOfSelected = modifiers.count { it.isSelected }
                    rowView.findViewById<TextView>(ViewIds.checkbox)
                        .isSelected = numOfSelected > 0
                    // With selectionMax 2, a third pick gives a count of 3, so that modifier is
                    // unselected and false is returned, while the row stays selected because the
                    // count was above zero.
                    val withinMax = fb.selectionMax >= numOfSelected
                    if (!withinMax) modifier.isSelected = false
                    withinMax
                }
                lView.findViewById<LinearLayout>(ViewIds.ll_modifier).addView(pb.getView())
            }
        }

        lView.findViewById<TextView>(ViewIds.imv_close).setOnClickListener { dialog.cancel() }
        lView.findViewById<TextView>(ViewIds.imv_save).setOnClickListener {
            if (item.isSellable == true) {
                var total = 0.0
                var isoPrice: String? = null
                // The ISO code comes from the last modifier that has a price, selected or not, but
                // the total only adds selected ones: prices 2.0 selected and 3.0 unselected give
                // 2.0.
                modifiers?.forEach { r ->
                    r.price?.let {
                        isoPrice = it.iso
                        if (r.isSelected) total += it.value
                    }
                }
                val s = CurrencyFormatter.formatPrice(isoPrice, total)
                rowView.findViewById<TextView>(ViewIds.checkbox).text = s
            }
            if (item.isFieldable == true) {
                // The first selected modifier's field value is shown, and the value view is hidden
                // when there is none.
                val r = modifiers?.firstOrNull { it.isSelected }
                val s = r?.rules?.fieldValue
                rowView.findViewById<TextView>(ViewIds.tv_value).visibility =
                    if (s == null) View.GONE else View.VISIBLE
                rowView.findViewById<TextView>(ViewIds.tv_value).text = s.toString()
            }
            // Sent on every save, even when the item is neither sellable nor fieldable.
            callback?.invoke(Pair(CounterAction.MODIFIER, ""))
        }
        dialog.setContentView(lView)
        dialog.show()
    }
}
