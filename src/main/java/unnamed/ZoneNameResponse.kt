package unnamed

/** Reply of `api/v3/intercity/getzonebygeo`. */
class ZoneNameResponse : BaseResponse()
