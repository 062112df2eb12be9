/*
 * Builds an amount-entry row for a menu item, with a label, an optional info link and icon, a
 * checkbox and a value text. For items with modifiers, tapping an unselected checkbox opens a
 * bottom sheet. There the user types an amount, which is checked against the min and max rules,
 * and picks modifier rows. Saving stores a Price and reports a MODIFIER action. Items without
 * modifiers only toggle selection and report a CHECK action. findPrice chooses which price-range
 * modifier's price the checkbox shows for an amount, and formatTemplate fills the min and max
 * placeholders in rule texts.
 */
package unnamed

import com.woma.driver.R.drawable as DrawableIds
import com.woma.driver.R.string as StringIds
import com.woma.driver.R.layout as LayoutIds
import com.woma.driver.R.id as ViewIds2
import androidx.fragment.app.FragmentActivity
import androidx.core.content.ContextCompat
import androidx.browser.customtabs.CustomTabsIntent
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.text.HtmlCompat

class PriceModifierRow(
    val context: Context,
    val rules: ModifierRules,
    item: MenuComponent
) : BaseCounterItem(item) {

    /**
     * Reset from item.price on every getView call. The save button stores a typed amount only
     * while this is non-null, and the stored Price takes its iso and symbol from here.
     */
    var price: Price? = null
        private set

    @SuppressLint("InflateParams")
    override fun getView(): View {

        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the view comes back unattached and the caller must add it to
        // a container.
        val view = inflater.inflate(
            LayoutIds.checkbox_amount_row,
            null,
            false
        )

        /* ---------------- TITLE ---------------- */

        val title = rules.titleLabel ?: item.name
        // Required items show the title inside the HTML-formatted required-label string. Other
        // rows show the title as it is.
        view.findViewById<TextView>(ViewIds2.tv_label).text =
            if (item.isRequired == true) {
                // The title is inserted into the required-label string resource, and the result is
                // parsed as HTML in legacy mode.
                HtmlCompat.fromHtml(
                    context.getString(StringIds.format_required, title),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                title
            }

        /* ---------------- INFO ICON ---------------- */

        val icon =
            if (!rules.urlHint.isNullOrEmpty())
                // A resource id of 0 makes setCompoundDrawablesRelativeWithIntrinsicBounds show no
                // end drawable, so rows without a hint URL get a plain label.
                DrawableIds.ic_detail else 0

        view.findViewById<TextView>(ViewIds2.tv_label)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, icon, 0
            )

        view.findViewById<TextView>(ViewIds2.tv_label)
            .setOnClickListener {
                // The listener is attached to every label, so the URL is checked again at tap
                // time, and a tap on a label without a hint does nothing.
                if (!rules.urlHint.isNullOrEmpty()) {
                    CustomTabsIntent.Builder().setShowTitle(false).build().launchUrl(
                        context,
                        Uri.parse(rules.urlHint)
                    )
                }
            }

        /* ---------------- ICON IMAGE ---------------- */

        val res = IconResolver.resolveIconRes(rules)
        // A result of 0 leaves the start image untouched, with whatever visibility the layout
        // gives it.
        if (res != 0) {
            view.findViewById<ImageView>(ViewIds2.imv_start)
                .visibility = View.VISIBLE

            view.findViewById<ImageView>(ViewIds2.imv_start)
                .setImageResource(res)
        }

        /* ---------------- INITIAL PRICE ---------------- */

        price = item.price

        // Copied to a local so that the is-Price check below smart-casts it, which the inherited
        // property cannot be directly.
        val currentValue = value

        // Only a sellable item with a stored Price restores its state. For example, with a stored
        // 25.0 and range rows "lessThan 10" and "lessThan 50", findPrice skips the first row and
        // matches the second, so the checkbox shows the second row's price and the value text
        // shows 25.0.
        if (item.isSellable == true &&
            currentValue is Price) {

            // This is set before the checkbox-state step reads item.isSelected, so a restored row
            // is drawn as checked.
            item.isSelected = true

            // Only the first modifier group is searched. With no groups, getOrNull yields null and
            // findPrice returns null, so the checkbox text is left as it is.
            val matched = findPrice(
                currentValue.value,
                item.modifierGroups
                    ?.getOrNull(0)
                    ?.modifiers
            )

            val matchedPrice = matched?.price
            if (matchedPrice != null) {
                view.findViewById<TextView>(ViewIds2.checkbox).text =
                    MoneyFormatter.format(
                        matchedPrice.iso,
                        matchedPrice.value
                    )
            }

            view.findViewById<TextView>(ViewIds2.tv_value).text =
                MoneyFormatter.format(
                    currentValue.iso,
                    currentValue.value
                )
        }

        /* ---------------- CHECKBOX STATE ---------------- */

        view.findViewById<TextView>(ViewIds2.checkbox)
            .isSelected = item.isSelected

        /* ---------------- CLICK LOGIC ---------------- */

        view.findViewById<TextView>(ViewIds2.checkbox)
            .setOnClickListener {

                if (item.hasModifiers()) {

                    // Tapping an already selected row with modifiers clears the amount instead of
                    // reopening the sheet, so changing an amount takes two taps.
                    if (item.isSelected) {

                        view.findViewById<TextView>(ViewIds2.checkbox)
                            .text = null

                        view.findViewById<TextView>(ViewIds2.tv_value)
                            .text = null

                        updateValue(null)

                        item.isSelected = false

                        view.findViewById<TextView>(ViewIds2.checkbox)
                            .isSelected = false

                        // The callback's result is ignored on this path, and the payload is an
                        // empty string.
                        callback?.invoke(
                            Pair(
                                CounterAction.MODIFIER,
                                ""
                            )
                        )

                        return@setOnClickListener
                    }

                    // The row is not selected here. Selection happens only when the sheet is saved
                    // with a parsable amount while price is non-null.
                    showAmountDialog(view)

                } else {

                    (context as? Activity)?.let {
                        ListViewBinder(it, view)
                    }

                    // The new state is applied first and then offered to the callback, which may
                    // undo it.
                    val newState = !item.isSelected
                    item.isSelected = newState

                    view.findViewById<TextView>(ViewIds2.checkbox)
                        .isSelected = newState

                    val accepted =
                        callback?.invoke(
                            Pair(
                                CounterAction.CHECK,
                                newState
                            )
                        )

                    // Only an explicit false from the callback rejects the change
                    if (accepted is Boolean && !accepted) {
                        // Both the view and the item are reverted so the checkbox and the model
                        // stay in step.
                        view.findViewById<TextView>(ViewIds2.checkbox)
                            .isSelected = !newState
                        item.isSelected = !newState
                    }
                }
            }

        /* ---------------- ICON STYLE ---------------- */

        view.findViewById<TextView>(ViewIds2.checkbox)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (rules.style == "circle")
                    DrawableIds.radio_selector
                else
                    DrawableIds.checkbox_selector,
                0
            )

        // A null flag counts as false, so the checkbox is enabled only when the item is fieldable
        // or sellable.
        view.findViewById<TextView>(ViewIds2.checkbox).isEnabled =
            item.isFieldable == true ||
                    item.isSellable == true

        /* ---------------- DIVIDER ---------------- */

        if (rules.showDivider == true) {
            // A null showDivider falls to the else branch and hides the divider.
            view.findViewById<View>(ViewIds2.viewDivider).visibility =
                View.VISIBLE
        } else {
            view.findViewById<View>(ViewIds2.viewDivider).visibility =
                View.GONE
        }

        return view
    }

    /* ============================================================
       MODIFIER DIALOG
       ============================================================ */

    @SuppressLint("InflateParams")
    private fun showAmountDialog(view: View) {

        // Without a FragmentActivity host or a sheet from the factory, nothing is shown and the tap has no
        // effect.
        val hostActivity =
            context as? FragmentActivity ?: return

        val sheetDialog =
            DialogFactory.createBottomSheet(hostActivity)
                ?: return

        val modalView =
            LayoutInflater.from(context)
                .inflate(
                    LayoutIds.dialog_container,
                    null,
                    false
                )

        // This cast cannot fail here, because the FragmentActivity check above has already
        // returned for any other context.
        ListViewBinder(context as Activity, modalView)

        // Clears anything the layout puts in the container, so only the modifier rows built below
        // appear.
        modalView.findViewById<LinearLayout>(ViewIds2.ll_modifier)
            .removeAllViews()

        val amountField =
            modalView.findViewById<AppCompatEditText>(ViewIds2.edt_amount)

        amountField.visibility = View.VISIBLE

        // The hint is the placeholder with its ${minAmount} and ${maxAmount} tokens replaced by
        // formatted amounts.
        amountField.hint =
            formatTemplate(rules.placeholder.orEmpty())

        if (value is Price) {
            // Prefills the field with Double.toString, so a stored 25 appears as "25.0".
            amountField.setText(
                (value as Price).value.toString()
            )
        }

        // Only "phonePad" selects the phone keyboard. Any other value, including null, gets a
        // decimal number keyboard.
        when (rules.keyboardType) {
            "phonePad" ->
                amountField.inputType =
                    InputType.TYPE_CLASS_PHONE

            else ->
                amountField.inputType =
                    InputType.TYPE_CLASS_NUMBER or
                            InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        modalView.findViewById<TextView>(ViewIds2.tv_title).text =
            rules.titleLabel

        // Both a null description and the literal text "null" hide the subtitle.
        if (rules.descriptionLabel != null &&
            rules.descriptionLabel != "null") {

            modalView.findViewById<TextView>(ViewIds2.sub_title)
                .text = rules.descriptionLabel

        } else {
            modalView.findViewById<TextView>(ViewIds2.sub_title)
                .visibility = View.GONE
        }

        // Only the first entry of each list is used. Missing bounds become 0.0 and
        // Double.MAX_VALUE, so an absent bound never rejects an amount.
        val minAmount =
            rules.minAmount?.get(0)?.value ?: 0.0

        val maxAmount =
            rules.maxAmount?.get(0)?.value ?: Double.MAX_VALUE

        // The watcher is added after the prefill, so a prefilled amount is not validated until the
        // user edits the field.
        amountField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                // Save is disabled at the start of every change and is re-enabled only in the
                // in-range branch. Empty text, a lone ".", and unparsable text all leave it
                // disabled.
                modalView.findViewById<TextView>(ViewIds2.imv_save)
                    .isEnabled = false

                val text =
                    amountField.text.toString()

                // Empty input is not treated as an error: the message is hidden and the border
                // turns green.
                if (text.isEmpty()) {
                    modalView.findViewById<TextView>(ViewIds2.tv_error)
                        .visibility = View.GONE

                    amountField.background =
                        ContextCompat.getDrawable(
                            context,
                            DrawableIds.bg_edt_green
                        )

                    return
                }

                // A lone "." is skipped as an unfinished decimal. Text that fails to parse returns
                // early and keeps the previous error display.
                if (text.isNotEmpty() && text != ".") {

                    val inputValue = text.toDoubleOrNull() ?: return

                    when {

                        // Both bounds are inclusive. For example, with min 5 and max 100, an input
                        // of 3 shows the min error, 150 shows the max error, and 5 or 100 enables
                        // save.
                        inputValue < minAmount -> {
                            modalView.findViewById<TextView>(ViewIds2.tv_error)
                                .text = formatTemplate(
                                rules.minErrorMessage ?: ""
                            )

                            modalView.findViewById<TextView>(ViewIds2.tv_error)
                                .visibility = View.VISIBLE

                            amountField.background =
                                ContextCompat.getDrawable(
                                    context,
                                    DrawableIds.bg_edt_red
                                )
                        }

                        inputValue > maxAmount -> {
                            modalView.findViewById<TextView>(ViewIds2.tv_error)
                                .text = formatTemplate(
                                rules.maxErrorMessage ?: ""
                            )

                            modalView.findViewById<TextView>(ViewIds2.tv_error)
                                .visibility = View.VISIBLE

                            amountField.background =
                                ContextCompat.getDrawable(
                                    context,
                                    DrawableIds.bg_edt_red
                                )
                        }

                        else -> {
                            modalView.findViewById<TextView>(ViewIds2.imv_save)
                                .isEnabled = true

                            modalView.findViewById<TextView>(ViewIds2.tv_error)
                                .visibility = View.GONE

                            amountField.background =
                                ContextCompat.getDrawable(
                                    context,
                                    DrawableIds.bg_edt_green
                                )
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // The sheet uses the first modifier group, as the restore step in getView does.
        val group =
            item.modifierGroups?.get(0)

        val modifiers =
            group?.modifiers

        // Clears rows left from an earlier opening of the sheet so they are not counted again.
        children.clear()

        modifiers?.forEach { modifier ->

            val row =
                ModifierRowFactory.create(modifier, context)

            children.add(row)

            row.setSelectionCountListener {

                if (group?.selectionMax == 1) {
                    // When at most one modifier may be chosen, selectOnly is called with this
                    // row's id before counting.
                    selectOnly(children, modifier.id)
                }

                // A child that is not a CheckboxItemRow counts as selected whenever the parent
                // item is selected.
                val selectedCount =
                    children.count {
                        (it as? CheckboxItemRow)?.isChecked
                            ?: item.isSelected
                    }

                callback?.invoke(
                    Pair(CounterAction.MODIFIER, "")
                )

                // Returns whether the selected count fits the group's limit. For example,
                // selectionMax 2 with three checked rows gives false. A null selectionMax counts
                // as 0, so any selection gives false.
                return@setSelectionCountListener (group?.selectionMax ?: 0) >= selectedCount
            }

            modalView
                .findViewById<LinearLayout>(ViewIds2.ll_modifier)
                .addView(row.getView())
        }

        modalView.findViewById<TextView>(ViewIds2.imv_close)
            .setOnClickListener { sheetDialog.cancel() }

        modalView.findViewById<TextView>(ViewIds2.imv_save)
            .setOnClickListener {

                // The sheet is cancelled first. The field is still read from modalView afterwards.
                sheetDialog.cancel()

                val textInput =
                    modalView.findViewById<AppCompatEditText>(ViewIds2.edt_amount)
                        .text
                        ?.toString()

                // Empty input clears the stored value and deselects the row, then returns, so only
                // this one MODIFIER callback is sent.
                if (textInput.isNullOrEmpty()) {

                    updateValue(null)

                    item.isSelected = false

                    view.findViewById<TextView>(ViewIds2.checkbox)
                        .text = null

                    view.findViewById<TextView>(ViewIds2.tv_value)
                        .text = null

                    view.findViewById<TextView>(ViewIds2.checkbox)
                        .isSelected = false

                    callback?.invoke(
                        Pair(CounterAction.MODIFIER, "")
                    )

                    return@setOnClickListener
                }

                // With a null price nothing is stored, but the MODIFIER callback at the end still
                // fires. Unparsable text returns before that callback.
                if (price != null) {

                    val inputPrice =
                        textInput.toDoubleOrNull() ?: return@setOnClickListener

                    // The typed amount keeps the currency of the row's price, so typing "12.5"
                    // stores 12.5 in that iso and symbol.
                    val priceModel =
                        Price().apply {
                            iso = price!!.iso
                            symbol = price!!.symbol
                            value = inputPrice
                        }

                    updateValue(priceModel)

                    item.isSelected = true

                    view.findViewById<TextView>(ViewIds2.checkbox)
                        .isSelected = true

                    // If no range row matches, the checkbox keeps whatever text it had before.
                    val matched =
                        findPrice(inputPrice, modifiers)

                    val matchedPrice = matched?.price
                    if (matchedPrice != null) {

                        view.findViewById<TextView>(ViewIds2.checkbox)
                            .text =
                            MoneyFormatter.format(
                                matchedPrice.iso,
                                matchedPrice.value
                            )
                    }

                    view.findViewById<TextView>(ViewIds2.tv_value)
                        .text =
                        MoneyFormatter.format(
                            priceModel.iso,
                            priceModel.value
                        )
                }

                // Sent after every non-empty save that parses or meets a null price, whether or
                // not a value was stored.
                callback?.invoke(
                    Pair(CounterAction.MODIFIER, "")
                )
            }

        sheetDialog.setContentView(modalView)

        // Touches outside the sheet do not dismiss it, so the close and save buttons are the ways
        // out shown here.
        sheetDialog.setCanceledOnTouchOutside(false)

        // The listener expands the sheet fully as soon as it is shown.
        sheetDialog.setOnShowListener(
            BottomSheetExpandListener()
        )

        sheetDialog.show()
    }

    /* ============================================================
       HELPERS
       ============================================================ */

    private fun formatTemplate(value: String): String {

        // Only the first min and max entries are used. If a list is null, its token stays in the
        // text. For example, "At least ${minAmount}" with a minimum of 5 becomes "At least "
        // followed by MoneyFormatter's text for 5.0 in that iso.
        var result = value

        rules.minAmount
            ?.get(0)
            ?.let {

                if (result.contains("\${minAmount}")) {
                    result = result.replace(
                        "\${minAmount}",
                        MoneyFormatter.format(
                            it.iso,
                            it.value
                        )
                    )
                }
            }

        rules.maxAmount
            ?.get(0)
            ?.let {

                if (result.contains("\${maxAmount}")) {
                    result = result.replace(
                        "\${maxAmount}",
                        MoneyFormatter.format(
                            it.iso,
                            it.value
                        )
                    )
                }
            }

        return result
    }

    private fun findPrice(
        inputPrice: Double,
        modifiers: List<MenuComponent>?
    ): MenuComponent? {

        // A null list means no match.
        if (modifiers == null) return null

        // Only "price-range-row" components take part. They are sorted ascending by their first
        // compare price, and rows without one sort last as Double.MAX_VALUE.
        val sortedRules =
            modifiers
                .filter { it.componentType == "price-range-row" }
                .sortedWith(RulePriceComparator())


        for (modifier in sortedRules) {

            // Reaching a row with no compare price ends the search with null. Because such rows
            // sort last, this happens only after every priced row has failed.
            val pricePrice =
                modifier.rules?.priceToCompare?.getOrNull(0)
                    ?: return null

            val basePrice = pricePrice.value

            // The first sorted row whose operator holds wins. For example, with rows "lessThan
            // 10", "lessThanOrEqual 50" and "greaterThan 50", an amount of 50 matches the second
            // row and 60 matches the third. An unknown or null operator never matches, and "equal"
            // uses exact Double equality.
            val satisfies =
                when (modifier.rules?.rangeOperator) {

                    "lessThan" -> inputPrice < basePrice

                    "lessThanOrEqual" -> inputPrice <= basePrice

                    "greaterThan" -> inputPrice > basePrice

                    "greaterThanOrEqual" -> inputPrice >= basePrice

                    "equal" -> inputPrice == basePrice

                    else -> false
                }

            if (satisfies) {
                return modifier
            }
        }

        return null
    }
}
