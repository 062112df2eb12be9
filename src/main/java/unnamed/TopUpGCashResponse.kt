package unnamed

/** Reply of `api/v3/topup_by_wallet`: the wallet's payment page ([TopUpGCash.GCashResponse.url]) or the pending transaction. */
class TopUpGCashResponse : BaseResponse() {
    var response: TopUpGCash.GCashResponse? = null
}
