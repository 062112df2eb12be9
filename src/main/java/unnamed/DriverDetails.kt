package unnamed

import java.io.Serializable

/**
 * The driver's detailed profile (identity and bank details) as the server sends it; kept as JSON in
 * User.driverSettings. [idTypeLang] is a JSON map from language tag to the label of the ID type.
 */
data class DriverDetails(
    var drvId: String? = null,
    var idTypeLang: Any? = null,
    var dateOfBirth: String? = null,
    var phoneFormat: Balance2.PhoneFormat? = null,
    var bankName: String? = null,
    var bankAddress: String? = null,
    var bankCity: String? = null,
    var bankState: String? = null,
    var bankZip: String? = null,
    /** The kind of driver (the documents asked of them depend on it). */
    var driverType: String? = null
) : Serializable
