// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: the security-code field. Its length follows the card brand set with setCardType (4 for Amex,
// 3 otherwise); once that many digits are typed it tells the FullTextListener (FIELD_CVV).
package com.mivitra.lib.ui.payment

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CvvEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    private var cardType: CardType = CardType.UNKNOWN
    private var fullTextListener: CardEditText.FullTextListener? = null

    val isValid: Boolean
        get() {
            val code = text?.toString() ?: ""
            return code.length == cardType.securityCodeLength && code.all { it.isDigit() }
        }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(cardType.securityCodeLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                if (s.length == cardType.securityCodeLength && isValid) {
                    fullTextListener?.onFullText(CardEditText.FIELD_CVV)
                }
            }
        })
    }

    fun setCardType(cardType: CardType) {
        this.cardType = cardType
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(cardType.securityCodeLength))
        val code = text?.toString() ?: ""
        if (code.length > cardType.securityCodeLength) setText(code.take(cardType.securityCodeLength))
    }

    fun setFullTextListener(listener: CardEditText.FullTextListener?) {
        fullTextListener = listener
    }
}
