package unnamed

import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject

/** Request bodies of the main screen's booking and heat-map queries. */
object JsonConverter {

    /** socket `getMyTrips`: a page of [limit] reservations from [from]; intercity trips only when the vehicle takes them. */
    fun buildBookingQuery(from: Int, limit: Int, intercity: Boolean): JSONObject = JSONObject().apply {
        put("from", from)
        put("size", limit)
        put("intercity", intercity)
    }

    /** `api/v3/heatmap_advance`: the visible map's corners as [longitude, latitude] and the whole zoom level. */
    fun buildPaxLocationQuery(farLeft: LatLng?, nearRight: LatLng?, zoom: Int): HashMap<String, Any> =
        HashMap<String, Any>().apply {
            farLeft?.let { put("topLeft", arrayListOf(it.longitude, it.latitude)) }
            nearRight?.let { put("bottomRight", arrayListOf(it.longitude, it.latitude)) }
            put("zoom", zoom)
        }
}
