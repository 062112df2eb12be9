package unnamed

/** Reply of `api/v3/marketplace/filter_setting`: the marketplace's operation zones the driver may filter by. */
class MarketPlaceSetting : BaseResponse() {
    var zones: ZoneResponse? = null
}

/** Another name of [MarketPlaceSetting]. */
typealias ZonesResponse = MarketPlaceSetting
