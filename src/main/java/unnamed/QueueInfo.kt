package unnamed

import java.io.Serializable

/** A dispatch queue (zone queue) the driver can join: its id, name, range and time rules. */
data class QueueInfo @JvmOverloads constructor(
    var queueId: String? = null,
    var name: String? = null,
    var range: Double = 0.0,
    var timeRules: String? = null
) : Serializable
