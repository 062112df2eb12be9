// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: the expiry field, typed as MM/YY (the slash is inserted, and a first digit above 1 becomes
// 0x). isValid when the month is 1-12 and not in the past; a complete valid date tells the
// FullTextListener (FIELD_EXP_DATE). getExpDate gives "MM/YY", getExpDateYear "MM/YYYY".
package com.mivitra.lib.ui.payment

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.util.Calendar

class MonthYearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    private var fullTextListener: CardEditText.FullTextListener? = null
    private var formatting = false

    /** Month 1-12, or 0 while not typed. */
    val month: Int
        get() = digits().take(2).takeIf { it.length == 2 }?.toInt() ?: 0

    /** Four-digit year, or 0 while not typed. */
    val year: Int
        get() = digits().drop(2).takeIf { it.length == 2 }?.let { 2000 + it.toInt() } ?: 0

    val isValid: Boolean
        get() {
            val m = month
            val y = year
            if (m !in 1..12 || y == 0) return false
            val now = Calendar.getInstance()
            val thisYear = now.get(Calendar.YEAR)
            val thisMonth = now.get(Calendar.MONTH) + 1
            return y > thisYear || (y == thisYear && m >= thisMonth)
        }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        keyListener = android.text.method.DigitsKeyListener.getInstance("0123456789/")
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                var d = s.filter { it.isDigit() }.toString()
                if (d.isNotEmpty() && d[0] > '1') d = "0$d"
                d = d.take(4)
                val formatted = if (d.length > 2) d.substring(0, 2) + "/" + d.substring(2) else d
                if (formatted != s.toString()) {
                    formatting = true
                    s.replace(0, s.length, formatted)
                    formatting = false
                }
                if (formatted.length == 5 && isValid) fullTextListener?.onFullText(CardEditText.FIELD_EXP_DATE)
            }
        })
    }

    private fun digits(): String = text?.filter { it.isDigit() }?.toString() ?: ""

    fun setFullTextListener(listener: CardEditText.FullTextListener?) {
        fullTextListener = listener
    }

    /** "MM/YY", or null until a full date is typed. */
    fun getExpDate(): String? {
        val d = digits()
        return if (d.length == 4) d.substring(0, 2) + "/" + d.substring(2) else null
    }

    /** "MM/YYYY", or "" until a full date is typed. */
    fun getExpDateYear(): String {
        val d = digits()
        return if (d.length == 4) d.substring(0, 2) + "/20" + d.substring(2) else ""
    }
}
