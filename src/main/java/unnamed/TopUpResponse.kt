package unnamed

/** Reply of `api/v3/driver_topup_pax`. */
class TopUpResponse : BaseResponse()
