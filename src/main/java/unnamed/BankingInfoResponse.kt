package unnamed

/** Reply of `api/v3/update_bank_profile`. */
class BankingInfoResponse : BaseResponse()
