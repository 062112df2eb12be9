package unnamed

/** Reply of socket `getListCard`. */
class PaymentListResponse : BaseResponse()
