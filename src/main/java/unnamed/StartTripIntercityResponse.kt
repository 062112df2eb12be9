package unnamed

/** Reply of socket `startTripIntercity`. */
class StartTripIntercityResponse : BaseResponse()
