package unnamed

/** Reply of `api/v3/setting/check_facemask`. */
class RegionsResponse : BaseResponse()
