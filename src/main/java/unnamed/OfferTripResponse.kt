package unnamed

import java.io.Serializable

/**
 * Reply of offering an intercity trip (`api/v3/intercity/trips`): [code] "Success", "NotEnoughBalanceForAll" (offered,
 * with a warning) or an error code, and the offered [trip].
 */
class OfferTripResponse(
    var code: String? = null,
    var trip: Trip? = null
) : Serializable

/** Another name of [OfferTripResponse]. */
typealias TripResponse = OfferTripResponse
