package unnamed

/** Another name of [CurrencyFormatter] (the referral report's Java screen writes `NumberFormatter.INSTANCE`). */
object NumberFormatter : CurrencyFormatter()
