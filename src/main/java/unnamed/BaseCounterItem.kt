package unnamed

import android.view.View

/**
 * One row of a package's item menu (the modifier-row family: PriceModifierRow, CheckboxItemRow, CounterItemView,
 * ModifierButtonItem, NotesRowItem, NotesDialogView, PhotoUploadRow, TextFieldView, RepeatableListItem,
 * ProductItemView). [item] is the menu component the row shows; [value] what the row holds (a count, a price, a
 * note, picked modifier ids, photo URLs), kept on the component too; [callback] hears the row's [CounterAction]s and
 * answers whether a change is accepted; [children] are the rows of its modifier sheet.
 */
abstract class BaseCounterItem(val item: MenuComponent) {

    var value: Any? = item.value
        set(v) {
            field = v
            item.value = v
        }

    var callback: ((Pair<CounterAction, Any?>) -> Boolean)? = null

    val children: ArrayList<BaseCounterItem> = ArrayList()

    /** The row's view, built from [item] and [value]. */
    abstract fun getView(): View

    fun updateValue(v: Any?) {
        value = v
    }

    /** The owner counts the selected rows when this row is checked; false rejects the check. */
    fun setSelectionCountListener(listener: () -> Boolean) {
        callback = { listener() }
    }

    /** The owner checks this row's new state; false rejects it. */
    fun setSelectionCheck(check: (Pair<CounterAction, Any?>) -> Boolean) {
        callback = check
    }

    /** Single choice: every row but the one of [id] is unselected. */
    fun selectOnly(rows: List<BaseCounterItem>, id: String?) {
        rows.forEach { row ->
            if (row.item.id != id) {
                row.item.isSelected = false
                (row as? CheckboxItemRow)?.isChecked = false
            }
        }
    }

    /** [callback] under the name the list rows use. */
    var onAction: ((Pair<CounterAction, Any?>) -> Boolean)?
        get() = callback
        set(value) {
            callback = value
        }

    /** [selectOnly] under the name the modifier sheets use. */
    fun selectSingle(rows: List<BaseCounterItem>, id: String?) = selectOnly(rows, id)

    /** Shows or hides the remove button of each repeated row in [rows]. */
    fun setRemovable(rows: List<BaseCounterItem>, removable: Boolean) {
        rows.forEach { (it as? RepeatableItem)?.removable = removable }
    }
}
