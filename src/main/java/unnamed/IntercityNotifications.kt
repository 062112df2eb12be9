package unnamed

/** Reply of `api/v3/intercity/route-notifications`. */
class IntercityNotifications : BaseResponse()
