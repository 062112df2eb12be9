package unnamed

import java.io.Serializable

/** A money value of a delivery form field ("PriceCurrency" fields): currency ISO and amount. */
data class Price(
    var iso: String? = null,
    var value: Double = 0.0,
    var symbol: String? = null
) : Serializable
