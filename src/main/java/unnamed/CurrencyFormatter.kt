package unnamed

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Money and number formatting. Callers reach it as `CurrencyFormatter`, `CurrencyFormatter.MoneyFormatter`,
 * `CurrencyFormatter.INSTANCE`, `CurrencyFormatter.Companion`, `MoneyFormatter` and `CurrencyUtils` (below).
 */
open class CurrencyFormatter internal constructor() {

    /** Amounts with their currency ("$12.50"); an unknown ISO code is written before the amount ("XYZ 12.50"). */
    fun format(iso: String?, value: Double): String {
        val currency = try {
            iso?.let { Currency.getInstance(it.uppercase(Locale.US)) }
        } catch (e: IllegalArgumentException) {
            null
        }
        if (currency == null) return String.format(Locale.US, "%s %.2f", iso.orEmpty(), value).trim()
        val format = NumberFormat.getCurrencyInstance(Locale.US)
        format.currency = currency
        return format.format(value)
    }

    fun formatAmount(iso: String?, value: Double): String = format(iso, value)
    fun formatMoney(iso: String?, value: Double): String = format(iso, value)
    fun formatPrice(iso: String?, value: Double): String = format(iso, value)
    fun formatCurrency(iso: String?, value: Double): String = format(iso, value)
    fun formatCurrency2(iso: String?, value: Double): String = format(iso, value)

    /** A number with at most two decimals and grouping: 1234.5 -> "1,234.5", 12.0 -> "12". */
    fun format(value: Double): String {
        val format = NumberFormat.getNumberInstance(Locale.US)
        format.maximumFractionDigits = 2
        return format.format(value)
    }

    fun formatNumber(value: Double): String = format(value)
    fun formatDistance(value: Double): String = format(value)

    /** Two digits, as minutes are written: 5 -> "05". */
    fun format(value: Int): String = String.format(Locale.US, "%02d", value)

    /** [value] rounded half up to [places] decimals: round(4.25, 1) = 4.3. */
    fun round(value: Double, places: Int): Double = BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toDouble()

    /** The currency of an ISO code ("USD"), for its symbol. */
    fun getCurrency(iso: String?): Currency = Currency.getInstance(requireNotNull(iso) { "No currency" }.uppercase(Locale.US))

    /** The fare report's name for [getCurrency]. */
    fun getCurrencyInfo(iso: String?): Currency = getCurrency(iso)

    companion object : CurrencyFormatter() {
        @JvmField val INSTANCE: CurrencyFormatter = this
        @JvmField val MoneyFormatter: CurrencyFormatter = this
    }
}

/** Another name of [CurrencyFormatter] (Java callers write `MoneyFormatter.Companion`). */
class MoneyFormatter private constructor() { companion object : CurrencyFormatter() }

/** Another name of [CurrencyFormatter]. */
object CurrencyUtils : CurrencyFormatter()
