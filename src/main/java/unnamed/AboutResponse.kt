package unnamed

import java.io.Serializable

/**
 * Reply of `api/v3/about/get_content`: what the About screen shows for drivers, either a web page
 * ([About.AboutDriver.contentFrom] "html", or a page [About.AboutDriver.url] when not the default
 * content), the fleet's own contacts ("customized"), or the app's default contacts.
 */
data class AboutResponse(
    var returnCode: Int = 0,
    var response: About? = null
) : Serializable {
    data class About(var driver: AboutDriver? = null) : Serializable {
        data class AboutDriver(
            var isDefaultContent: Boolean = true,
            var url: String? = null,
            var contentFrom: String? = null,
            var htmlUrl: String? = null,
            var email: String? = null,
            var site: String? = null,
            var enablePhone: Boolean = false,
            var phone: ArrayList<String>? = null
        ) : Serializable
    }
}
