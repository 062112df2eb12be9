package unnamed

/** Reply of report `get-inbox-app`: one page of the driver's inbox, newest first. */
class InboxListResponse : BaseResponse() {
    var list: ArrayList<InboxModel>? = null
    var total: Int = 0
}
