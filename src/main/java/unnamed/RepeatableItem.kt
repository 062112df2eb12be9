package unnamed

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * One repeated row of a quantity checklist ([RepeatableListItem]): a text field holding the row's [value] (with the
 * rule's placeholder and keyboard) and, while [removable], a remove button. An edit reports [CounterAction.MODIFIER]
 * and the button [CounterAction.REMOVE_VIEW] to [onAction].
 */
class RepeatableItem(
    val context: Context,
    val rules: ModifierRules,
    item: MenuComponent
) : BaseCounterItem(item) {

    private var removeButton: View? = null

    var removable: Boolean = true
        set(value) {
            field = value
            removeButton?.visibility = if (value) View.VISIBLE else View.GONE
        }

    override fun getView(): View {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val input = EditText(context)
        input.hint = rules.placeholder
        // The keyboard types of the form rules, as the text-area row reads them.
        input.inputType = when (rules.keyboardType) {
            "decimalPad" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            "phonePad" -> InputType.TYPE_CLASS_PHONE
            else -> InputType.TYPE_CLASS_TEXT
        }
        value?.let { input.setText(it.toString()) }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                value = s?.toString()
                onAction?.invoke(Pair(CounterAction.MODIFIER, value))
            }
        })
        row.addView(input, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val remove = ImageButton(context)
        remove.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        remove.background = null
        remove.setOnClickListener { onAction?.invoke(Pair(CounterAction.REMOVE_VIEW, value)) }
        remove.visibility = if (removable) View.VISIBLE else View.GONE
        row.addView(remove, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        removeButton = remove
        return row
    }
}
