package unnamed

import java.io.Serializable

/**
 * A phone number as the emergency-contact and customer requests send it: the country's ISO code,
 * the national number, the full number with the calling code, and the calling code shown.
 */
data class PhoneNumber(
    var country: String? = null,
    var number: String? = null,
    var full: String? = null,
    var countryCode: String? = null
) : Serializable
