package unnamed

/** Reply of socket calls that only report success (`startTrip`, `deny`, `driver_cancel`). */
class StatusResponse : BaseResponse()
