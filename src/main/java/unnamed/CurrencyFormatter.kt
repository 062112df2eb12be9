package unnamed

import java.text.NumberFormat
import java.util.Locale

/** Money and number formatting. */
object CurrencyFormatter {
    /** Amounts with their currency ("$12.50"); an unknown ISO code is written before the amount ("XYZ 12.50"). */
    object MoneyFormatter {
        @JvmStatic
        fun format(iso: String?, value: Double): String {
            val currency = try {
                iso?.let { java.util.Currency.getInstance(it.uppercase(Locale.US)) }
            } catch (e: IllegalArgumentException) {
                null
            }
            if (currency == null) return String.format(Locale.US, "%s %.2f", iso.orEmpty(), value).trim()
            val format = NumberFormat.getCurrencyInstance(Locale.US)
            format.currency = currency
            return format.format(value)
        }
    }
}
