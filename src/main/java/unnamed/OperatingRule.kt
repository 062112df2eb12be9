package unnamed

import java.io.Serializable

/** The driver's shift: id, name, whether it is a full-time shift, and the hours of each weekday. */
data class OperatingRule @JvmOverloads constructor(
    var shiftId: String? = null,
    var name: String? = null,
    var full: Boolean = false,
    var mon: String? = null,
    var tue: String? = null,
    var wed: String? = null,
    var thu: String? = null,
    var fri: String? = null,
    var sat: String? = null,
    var sun: String? = null
) : Serializable
