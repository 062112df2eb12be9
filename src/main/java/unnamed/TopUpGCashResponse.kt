package unnamed

/** Reply of `api/v3/topup_by_wallet`. */
class TopUpGCashResponse : BaseResponse()
