package unnamed

/** Reply of socket `deleteListCreditToken`. */
class DeleteResponse : BaseResponse()
