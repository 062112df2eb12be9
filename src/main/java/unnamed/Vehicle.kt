package unnamed

import java.io.Serializable

/** The vehicle the driver is operating (Operation.V_* columns). */
data class Vehicle @JvmOverloads constructor(
    var vehicleId: String? = null,
    var vehicleType: String? = null,
    var plateNumber: String? = null,
    var hwMeter: String? = null,
    var vehicleNumber: String? = null
) : Serializable
