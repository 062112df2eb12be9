package unnamed

/** Reply of socket `noShow`. */
class NoShowResponse : BaseResponse()
