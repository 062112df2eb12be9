// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: the card-number field. It keeps digits only, shows them grouped as the brand groups them,
// tells the CardTypeListener when the brand changes and the FullTextListener (field FIELD_CARD_NUMBER)
// when a valid number of the brand's usual (or longest) length is typed. isValid checks length, brand
// and Luhn checksum.
package com.mivitra.lib.ui.payment

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CardEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** Told when a field is complete: FIELD_CARD_NUMBER, FIELD_EXP_DATE or FIELD_CVV. */
    interface FullTextListener {
        fun onFullText(field: Int)
    }

    private var cardTypeListener: CardTypeListener? = null
    private var fullTextListener: FullTextListener? = null
    private var formatting = false

    /** The payment gateway the card is for, as given to setListeners. */
    var gateway: String? = null
        private set

    var cardType: CardType = CardType.EMPTY
        private set

    /** The typed number without separators. */
    val cardNumber: String
        get() = text?.filter { it.isDigit() }?.toString() ?: ""

    val isValid: Boolean
        get() = cardType.validate(cardNumber)

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        keyListener = android.text.method.DigitsKeyListener.getInstance("0123456789 ")
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(19 + 4))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                onNumberChanged(s)
            }
        })
    }

    fun setListeners(cardTypeListener: CardTypeListener?, fullTextListener: FullTextListener?, gateway: String) {
        this.cardTypeListener = cardTypeListener
        this.fullTextListener = fullTextListener
        this.gateway = gateway
    }

    private fun onNumberChanged(s: Editable) {
        val newType = CardType.forCardNumber(cardNumber)
        val digits = cardNumber.take(if (newType.maxCardLength > 0) newType.maxCardLength else 19)
        val formatted = group(digits, newType)
        if (formatted != s.toString()) {
            formatting = true
            s.replace(0, s.length, formatted)
            formatting = false
        }
        if (newType != cardType) {
            cardType = newType
            cardTypeListener?.onCardTypeChanged(newType)
        }
        val complete = digits.length == newType.fullLength || digits.length == newType.maxCardLength
        if (complete && isValid) fullTextListener?.onFullText(FIELD_CARD_NUMBER)
    }

    private fun group(digits: String, type: CardType): String {
        val sb = StringBuilder()
        var i = 0
        for (g in type.groups) {
            if (i >= digits.length) break
            if (sb.isNotEmpty()) sb.append(' ')
            sb.append(digits, i, minOf(digits.length, i + g))
            i += g
        }
        if (i < digits.length) sb.append(digits, i, digits.length)
        return sb.toString()
    }

    companion object {
        const val FIELD_CARD_NUMBER = 0
        const val FIELD_EXP_DATE = 1
        const val FIELD_CVV = 2
    }
}
