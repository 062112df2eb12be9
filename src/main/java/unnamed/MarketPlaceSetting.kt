package unnamed

/** Reply of `api/v3/marketplace/filter_setting`. */
class MarketPlaceSetting : BaseResponse() {
    /** The zones the driver's vehicle type may take marketplace bookings in. */
    var zones: Zones? = null

    class Zones(var value: ArrayList<Zone>? = null) : java.io.Serializable
}

/** Another name of [MarketPlaceSetting]. */
typealias ZonesResponse = MarketPlaceSetting
