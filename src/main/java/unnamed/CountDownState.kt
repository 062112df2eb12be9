package unnamed

import java.io.Serializable

/** The fleet's no-show rule: whether drivers may report a no-show and after how many seconds of waiting. */
data class CountDownState(
    var enable: Boolean = false,
    var countDown: Int = 0
) : Serializable
