package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * Formats a phone number field as the user types, by the numbering plan of the chosen country
 * ([setCountryCode], its calling code such as "+1"), then tells [listener] that the number changed.
 */
class PhoneNumberTextWatcher(private val listener: () -> Unit) : TextWatcher {

    private var formatter: AsYouTypeFormatter? = null
    private var selfChange = false

    fun setCountryCode(countryCode: String?) {
        val code = countryCode?.filter { it.isDigit() }?.toIntOrNull()
        val util = PhoneNumberUtil.getInstance()
        val region = if (code != null) util.getRegionCodeForCountryCode(code) else null
        formatter = if (region != null && region != "ZZ") util.getAsYouTypeFormatter(region) else null
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (selfChange || s == null) return
        val f = formatter
        if (f != null) {
            f.clear()
            var formatted = ""
            for (c in s) if (c.isDigit()) formatted = f.inputDigit(c)
            if (formatted != s.toString()) {
                selfChange = true
                s.replace(0, s.length, formatted)
                selfChange = false
            }
        }
        listener()
    }
}
