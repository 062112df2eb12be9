package unnamed

/** Reply of socket `delivery_collect` and `delivery_deliver`. */
class DeliveryResponse : BaseResponse()
