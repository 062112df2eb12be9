package unnamed

import java.io.Serializable

/** A dispatch queue (zone queue) the driver can join: its id, name, range and time rules. */
data class QueueInfo @JvmOverloads constructor(
    var queueId: String? = null,
    var name: String? = null,
    /** How many queue places make one shown block ("6-10"). */
    var range: Int? = null,
    var timeRules: TimeRules? = null,
    /** The zone the queue stands in. */
    var zoneId: String? = null
) : Serializable {
    /** [unavailable]: minutes a queued driver may be unavailable before losing the place. */
    class TimeRules(var unavailable: Int? = null) : Serializable
}
