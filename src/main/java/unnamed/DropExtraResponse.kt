package unnamed

/** Reply of socket `dropExtraDestination`. */
class DropExtraResponse : BaseResponse()
