package unnamed

/** Reply of socket `delivery_complete`. */
class DeliveryCompleteResponse : BaseResponse()
