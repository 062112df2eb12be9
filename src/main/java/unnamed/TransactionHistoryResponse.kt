package unnamed

/** Reply of report `transaction-history` and `driver-deposit-mobile`. */
class TransactionHistoryResponse : BaseResponse()
