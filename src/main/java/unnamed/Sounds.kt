package unnamed

import android.content.Context
import android.media.RingtoneManager

/** The sounds the trips tabs play. */
object Sounds {
    /** A new marketplace trip arrived: the device's notification sound. */
    fun playNewTrip(context: Context) {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ?: return
        RingtoneManager.getRingtone(context, uri)?.play()
    }
}
