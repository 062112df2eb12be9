package unnamed

/** Reply of socket `changePassword`. */
class ChangePasswordResponse : BaseResponse()
