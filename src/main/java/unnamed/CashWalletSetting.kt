package unnamed

import java.io.Serializable

/** The fleet's cash wallet setting for drivers. */
data class CashWalletSetting(
    var enable: Boolean = false
) : Serializable
