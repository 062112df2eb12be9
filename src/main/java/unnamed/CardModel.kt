package unnamed

import java.io.Serializable

/** What the add-card screen is opened with ("AddCardIntent"): the kind of entry ([type] 1 = card) and its gateway. */
class CardModel : Serializable {
    var type: Int = 0
    var gateway: GatewayDetails? = null
}

/** The gateway a new card is saved with, its Stripe keys and the zone it belongs to (from the card list). */
class GatewayDetails : Serializable {
    var gateway: PaymentGateway? = null
    var stripe: StripeKeys? = null
    var zoneId: String = ""

    /** The publishable key: the platform's when [quote], else the fleet's own (as FleetInfo's staticKeyQUp/staticKey). */
    fun getKey(quote: Boolean): String? = if (quote) stripe?.publicKeyQUp else stripe?.publicKey
}
