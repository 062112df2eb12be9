package unnamed

import java.io.Serializable

/** A currency the fleet or driver works in: ISO code and display symbol (tables Currencies*). */
data class Currency @JvmOverloads constructor(
    var iso: String? = null,
    var symbol: String? = null,
    var name: String? = null
) : Serializable
