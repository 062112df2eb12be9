package unnamed

import java.io.Serializable

/** The "kickOutQueue" push, posted on the bus with whether the app was on top. */
class QueueKickModel : Serializable {
    var showToast: Boolean = false
    val isShowToast: Boolean get() = showToast
}
