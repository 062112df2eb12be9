package unnamed

import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject

/** Request bodies of the main screen's booking and heat-map queries and of the fare report. */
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

    object QueryBuilder {
        /**
         * One page of the fare report (report `list-tickets-by-driver`): the driver's bookings of the fleet
         * between the two dates, of one payment type, in one currency.
         */
        @JvmStatic
        fun buildPaymentsQuery(
            fleetId: String?, userId: String, startDate: String, endDate: String,
            page: Int, size: Int, paymentType: Int, currencyIso: String
        ): HashMap<String, Any> {
            val query = HashMap<String, Any>()
            query["fleetId"] = fleetId ?: ""
            query["driverId"] = userId
            query["fromDate"] = startDate
            query["toDate"] = endDate
            query["page"] = page
            query["size"] = size
            query["paymentType"] = paymentType
            query["currency"] = currencyIso
            return query
        }

        /** The same report mailed to [email] (socket `sendMailApp`). */
        @JvmStatic
        fun buildPaymentsEmail(email: String, startDate: String, endDate: String, paymentType: Int, currencyIso: String): JSONObject =
            JSONObject()
                .put("email", email)
                .put("fromDate", startDate)
                .put("toDate", endDate)
                .put("paymentType", paymentType)
                .put("currency", currencyIso)
    }
}
