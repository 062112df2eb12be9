package unnamed

import java.io.Serializable

/** One choice of a list filter (service types, payment options, additional requirements): its key and whether it is on. */
data class FilterOption @JvmOverloads constructor(
    var text: String? = null,
    var enable: Boolean? = false
) : Serializable
