package unnamed

/** Reply of socket `createCreditToken`. */
class ApiResponse2 : BaseResponse()
