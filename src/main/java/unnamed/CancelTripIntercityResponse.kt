package unnamed

/** Reply of socket `cancelTripIntercity`. */
class CancelTripIntercityResponse : BaseResponse()
