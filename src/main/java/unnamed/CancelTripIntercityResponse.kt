package unnamed

/** Reply of socket `cancelTripIntercity`. */
class CancelTripIntercityResponse : BaseResponse()

/** Another name of [CancelTripIntercityResponse]. */
typealias CancelTripResponse = CancelTripIntercityResponse
