package unnamed

/** Reply of socket `deleteListCreditToken`. */
class DeleteResponse : BaseResponse()

typealias DeleteCardResponse = DeleteResponse
