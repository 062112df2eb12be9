package unnamed

import java.io.Serializable

/** The fleet's SMS marketing setting. */
data class SmsMarketingSetting(
    var enable: Boolean = false
) : Serializable
