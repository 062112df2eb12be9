package unnamed

/** Reply of `api/v3/withdrawal_request`. */
class WithdrawResult : BaseResponse()
