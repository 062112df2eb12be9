package unnamed

/** Reply of socket `editProfile`. */
class ApiResponse : BaseResponse()
