package unnamed

import java.io.Serializable

/** The fleet's founder fund programme (fleet settings); its page URL is kept apart (FleetInfo.UrlFounderFund). */
data class FounderFund(
    var enable: Boolean = false,
    var url: String? = null
) : Serializable
