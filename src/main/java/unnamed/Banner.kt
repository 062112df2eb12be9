package unnamed

import java.io.Serializable

/** An advertising banner of `api/v3/setting/get_banner_ads`. */
data class Banner(
    var image: String? = null,
    var url: String? = null,
    var applyTo: String? = null
) : Serializable
