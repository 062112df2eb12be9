package unnamed

/** Reply of `api/v3/marketplace/get_bookings`: the marketplace bookings the driver may take ([list]). */
class MarketPlaceResponse : BaseResponse() {
    var list: ArrayList<Booking2>? = null
}

/** Another name of [MarketPlaceResponse]. */
typealias TripsResponse = MarketPlaceResponse
