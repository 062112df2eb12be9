package unnamed

import org.json.JSONObject

/** Request bodies of the fare report. */
object JsonConverter {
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
