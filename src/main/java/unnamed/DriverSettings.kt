package unnamed

import java.io.Serializable

/** The fleet's banking setting for drivers: withdrawals on, and whether drivers may edit their bank details. */
data class DriverSettings(
    var enable: Boolean = false,
    var allowDrvUpdateBanking: Boolean = false
) : Serializable
