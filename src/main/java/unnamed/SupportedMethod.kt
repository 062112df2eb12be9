package unnamed

import java.io.Serializable

/** One payment method a wallet gateway offers (MOLPay sub-methods): its name, logo URL and gateway parameter. */
data class SupportedMethod(
    var name: String? = null,
    var logo: String? = null,
    var parameter: String? = null
) : Serializable
