/*
 * Serializable data holder for a fleet id and integer fare, vehicle-type and info values, all
 * mutable and defaulting to zero or null.
 */
package unnamed

import java.io.Serializable

data class FleetRevision(

    var vehicleType: Int = 0,

    var fareFlat: Int = 0,

    var fleetFare: Int = 0,

    var fleetInfo: Int = 0,

    var fleetId: String? = null,

    var fareLocation: Int = 0,

    var fareNormal: Int = 0,

    ) : Serializable
