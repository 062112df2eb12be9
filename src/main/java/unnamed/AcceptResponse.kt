package unnamed

/** Reply of accepting a booking (socket `accept`/`acceptPre`, REST booking and marketplace accept). */
class AcceptResponse : BaseResponse()
