package unnamed

/** Reply of offering an intercity trip (`api/v3/intercity/trips`). */
class OfferTripResponse : BaseResponse()
