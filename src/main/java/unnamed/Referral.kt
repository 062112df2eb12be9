package unnamed

import java.io.Serializable

/** The fleet's driver referral programme switch (fleet settings). */
data class Referral(
    var enable: Boolean = false
) : Serializable
