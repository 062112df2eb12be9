package unnamed

import org.json.JSONObject

/** Request bodies the view models send over the socket. */
object ParamsBuilder {

    /** Body of socket `getTokenMapProvider`: the country whose map provider token is wanted. */
    @JvmStatic
    fun body(countryCode: String?): JSONObject {
        val json = JSONObject()
        json.put("countryCode", countryCode ?: "")
        return json
    }
}
