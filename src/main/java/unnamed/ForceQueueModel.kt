package unnamed

/** Reply of socket `joinQueue`, also pushed when the server puts the driver in a queue. */
class ForceQueueModel : BaseResponse() {
    var queueId: String? = null
    var queueName: String? = null
    var position: Int = 0
}
