package unnamed

import java.io.Serializable

/** The preset top-up amounts of the fleet: for the driver app, one entry per preset with its value per currency. */
open class ValueDefaultResponse : BaseResponse() {
    var driverApp: ArrayList<DefaultValue>? = null

    class DefaultValue : Serializable {
        var values: List<Balance>? = null
    }
}
