package unnamed

/** Reply of `api/v3/marketplace/get_bookings`. */
class MarketPlaceResponse : BaseResponse()
