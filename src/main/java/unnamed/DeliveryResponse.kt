package unnamed

/** Reply of socket `delivery_collect` and `delivery_deliver`: the booking's status after the step ("delivered" once no recipient is left). */
class DeliveryResponse : BaseResponse() {
    var status: String? = null
}
