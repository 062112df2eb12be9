package unnamed

/**
 * Reply of socket `startTripIntercity`: [code] 1 when the trip started, else the error code ([error], e.g.
 * "MinStartReservation") and message, handed on as [info].
 */
class StartTripIntercityResponse : BaseResponse() {
    var error: String? = null
    var details: String? = null

    /** The failure of this reply as the trip screen shows errors. */
    val info: ApiException
        get() = ApiException(error, returnCode, message).also { it.details = details }
}

/** Another name of [StartTripIntercityResponse]. */
typealias StartTripResponse = StartTripIntercityResponse
