package unnamed

import java.io.Serializable

/** One queue of socket `getListQueue`: its id, name and how many drivers wait in it. */
data class QueueItem(
    var queueId: String? = null,
    var name: String? = null,
    var count: Int = 0
) : Serializable {
    /** The queue's id as the map tab names it. */
    val _id: String get() = queueId ?: ""
}
