package unnamed

/** Reply of socket `joinQueue`, also pushed when the server puts the driver in a queue. */
class ForceQueueModel : BaseResponse() {
    var queueId: String? = null
    var queueName: String? = null
    var position: Int = 0

    /** The queue of a forced join (push "forceJoinQueue"). */
    var queueInfo: QueueInfo? = null

    /** Set by the notifier: the app was on screen when the push came. */
    var showToast: Boolean = false
}
