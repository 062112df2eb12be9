package unnamed

import java.io.Serializable

/**
 * Reply of socket `getListCard`: the driver's saved cards ([data]), the card gateway of the zone ([payment],
 * with its Stripe keys in [stripe]) and the zone's payment gateways ([paymentClearanceHouses], kept locally).
 */
class PaymentListResponse : BaseResponse() {
    var data: MutableList<Card>? = null
    var payment: PaymentGateway? = null
    var stripe: StripeKeys? = null
    var zoneId: String = ""
    var paymentClearanceHouses: List<PaymentGateway>? = null
}

/** A Stripe account's publishable keys: the fleet's own and the platform's ([publicKeyQUp]). */
class StripeKeys : Serializable {
    var publicKey: String? = null
    var publicKeyQUp: String? = null
}
