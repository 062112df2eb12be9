package unnamed

import java.io.Serializable

/** The fare estimate a booking request carries (the whole `fare` object of the request). */
data class EtaFare(
    var etaFare: Double = 0.0,
    var currencyISO: String? = null,
    var currencySymbol: String? = null,
    var basicFare: Double = 0.0,
    var normalFare: Boolean = false
) : Serializable
