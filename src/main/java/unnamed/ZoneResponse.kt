package unnamed

import java.io.Serializable

/** The marketplace's operation zones ([value]). */
class ZoneResponse(
    var value: ArrayList<Zone>? = null
) : Serializable {

    /** One zone; [isCurrentZone] when the driver's filter takes bookings from it. */
    class Zone(
        var _id: String? = null,
        var zoneName: String? = null,
        var isCurrentZone: Boolean? = null
    ) : Serializable
}

/** [ZoneResponse.Zone.isCurrentZone] under its other name. */
var ZoneResponse.Zone.currentZone: Boolean?
    get() = isCurrentZone
    set(value) {
        isCurrentZone = value
    }
