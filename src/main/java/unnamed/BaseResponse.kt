package unnamed

import java.io.Serializable

/** What every server reply carries: its return code (1 or 200 = done, others an error of the call) and a message. */
open class BaseResponse : Serializable {
    var returnCode: Int = 0
    var message: String? = null
    var code: Int = 0
}
