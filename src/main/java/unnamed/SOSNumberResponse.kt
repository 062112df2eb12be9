/*
 * Serializable holder for one SOS phone number, empty by default.
 */
package unnamed

import java.io.Serializable

data class SOSNumberResponse(
    var SOSPhoneNumber: String = ""
) : Serializable
