package unnamed

/** Reply of `api/v3/get_wallet_info`. */
class WalletBalanceResponse : BaseResponse()
