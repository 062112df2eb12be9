package unnamed

/** Reply of socket `pickup`. */
class PickupResponse : BaseResponse()
