package unnamed

/** Reply of report `driver-earning`. */
class EarningResponse : BaseResponse()
