package unnamed

import java.io.Serializable

/**
 * Where the fleet's terms of use and privacy policy come from: [contentFrom] "default" (the app's own pages) or
 * custom, then [termOfUse] and [policy] are their URLs. Part of the fleet check reply; kept in device.termModel.
 */
data class TermAndPolicy(
    var contentFrom: String? = null,
    var termOfUse: String? = null,
    var policy: String? = null
) : Serializable
