package unnamed

import java.io.Serializable

/**
 * A queue invitation from a push, carried to MainActivity in an intent: action 1 joins the queue,
 * 2 opens the app on the map tab to ask, 0 declines.
 */
data class QueueAction(val model: EnterQueue, val action: Int) : Serializable
