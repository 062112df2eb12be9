package unnamed

import java.io.Serializable

/** The driver was removed from the queue (push "kickout"); isShowToast shows the kick-out message. */
data class QueueKickModel(val isShowToast: Boolean = true) : Serializable
