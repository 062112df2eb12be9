/*
 * Serializable holder of one vehicle's identifiers and metered flag, all mutable with defaults so
 * it can start empty.
 */
package unnamed

import java.io.Serializable

data class VehicleInfo(
    var vehicleType: String? = null,
    var vehicleId: String? = null,
    var plateNumber: String? = null,
    var vhcId: String? = null,
    var isHwMetered: Boolean = false,
) : Serializable {

    override fun toString(): String =
        "Vehicle(vehicleType=$vehicleType, vehicleId=$vehicleId, plateNumber=$plateNumber, vhcId=$vhcId, isHwMetered=$isHwMetered)"
}
