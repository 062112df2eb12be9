package unnamed

import java.io.Serializable

/**
 * The queue-join answer a notification action carries to MainActivity ("EnterQueueIntentModel"
 * extra): action 1 = join, 0 = no, 2 = open the app.
 */
class QueueAction(val model: EnterQueue, val action: Int) : Serializable
