package unnamed

import java.io.Serializable

/** One of the driver's vehicles (socket `getCars`). */
data class Car(
    var vehicleId: String? = null,
    var plateNumber: String? = null,
    var vehicleType: String? = null,
    var vehicleNumber: String? = null
) : Serializable
