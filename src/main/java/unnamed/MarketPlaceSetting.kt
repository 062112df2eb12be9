package unnamed

/** Reply of `api/v3/marketplace/filter_setting`. */
class MarketPlaceSetting : BaseResponse()
