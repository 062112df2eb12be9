package unnamed

import java.io.Serializable

/** The fare estimate a booking request carries (the whole `fare` object of the request). */
data class EtaFare(
    var etaFare: Double = 0.0,
    var currencyISO: String? = null,
    var currencySymbol: String? = null,
    var basicFare: Double = 0.0,
    var normalFare: Boolean = false
) : Serializable {
    /** A delivery's fare per recipient stop (by the stop's order). */
    var recipients: ArrayList<RecipientFare>? = null

    class RecipientFare(var order: Int? = null, var total: Double = 0.0) : Serializable
}
