package unnamed

/** Reply of socket `joinQueue`, also pushed when the server puts the driver in a queue. */
class ForceQueueModel : BaseResponse() {
    var queueId: String? = null
    var queueName: String? = null
    var position: Int = 0
    var queueInfo: QueueInfo? = null
    /** Set when the app was on top as the server put the driver in the queue. */
    var showToast: Boolean = false
    val isShowToast: Boolean get() = showToast
}
