package unnamed

/** Reply of socket `leaveQueue`. */
class LeaveQueueResponse : BaseResponse()
