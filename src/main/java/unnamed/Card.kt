package unnamed

import java.io.Serializable

/**
 * A payment card or payment method entry: the booking's credit info and the driver's saved cards. [type] is the
 * app's kind of entry (6 = wallet sub-method), [localToken]/[crossToken] the gateway tokens.
 */
class Card : Serializable {
    var _id: String? = null
    var type: Int = 0
    var gateway: String? = null
    var cardHolder: String? = null
    var cardMask: String? = null
    var cardType: String? = null
    var expiredDate: String? = null
    var localToken: String? = null
    var crossToken: String? = null
    var logo: String? = null
    var parameter: String? = null
    var isSupportMethod: Boolean = false
}
