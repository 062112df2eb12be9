package unnamed

import java.util.Currency

/** Another name of [CurrencyFormatter] (the referral report's Java screen writes `NumberFormatter.INSTANCE`). */
object NumberFormatter : CurrencyFormatter() {
    /** The currency of an ISO code, for its symbol. */
    fun getCurrencyInfo(iso: String?): Currency = getCurrency(iso)
}
