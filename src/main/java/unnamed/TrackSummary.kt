package unnamed

import android.location.Location

/**
 * A recorded GPS track: its points in order and the distance along them in metres; [duration] (ms) and
 * [startTime] when known.
 */
data class TrackSummary @JvmOverloads constructor(
    val locations: ArrayList<Location>? = null,
    val distance: Double = 0.0,
    val duration: Long? = null,
    val startTime: Long? = null
)
