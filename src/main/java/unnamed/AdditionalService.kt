package unnamed

import java.io.Serializable

/** An extra service on a receipt; [type] "Compulsory" services can't be edited by the driver. */
data class AdditionalService(
    var serviceId: String? = null,
    var name: String? = null,
    var type: String? = null,
    var fee: Double = 0.0,
    var active: Boolean = false
) : Serializable
