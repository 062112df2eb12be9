package unnamed

import java.io.Serializable

/** The fleet's RVS (ride verification) setting for the driver: on or off and the check interval in seconds. */
data class RvsSetting @JvmOverloads constructor(
    var enable: Boolean = false,
    var interval: Int = 0
) : Serializable
