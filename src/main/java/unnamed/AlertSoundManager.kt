/*
 * Plays bundled alert sounds and a looping vibration, keeping one shared MediaPlayer and Vibrator
 * in singleton state. Each play method stops the stored player, raises the music stream to 80% of
 * its maximum, then builds, prepares and starts a new player and stores it so stopSound can
 * release it later. startVibration cancels any stored vibrator before starting a new pattern, and
 * stopVibration cancels it.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import java.io.IOException

 object AlertSoundManager {

    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    /**
     * No initial delay, vibrate 500 ms, pause 3000 ms; startVibration repeats it from index 0
     * until cancelled.
     */
    private val vibratePattern = longArrayOf(0, 500, 3000)

    fun raiseVolume(applicationContext: Context) {
        val mgr =
            applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val current = mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
        // With a maximum of 15 this gives 12, and the check below only ever raises the volume,
        // never lowers it.
        val desiredVolume = (mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8f).toInt()
        if ((current >= 0) && (desiredVolume > current)) mgr.setStreamVolume(
            AudioManager.STREAM_MUSIC, desiredVolume, 0
        )
    }

    fun playNewTrip(applicationContext: Context) {
        try {
            // Releases the earlier player first so an older alert does not keep sounding under the
            // new one.
            stopSound()
            raiseVolume(applicationContext)

            val player = MediaPlayer()
            try {
            val descriptor = applicationContext.assets.openFd("new_trips.mp3")
            try {
            player.setDataSource(
                descriptor.fileDescriptor,
                descriptor.startOffset,
                descriptor.length
            )
            } finally {
                descriptor.close()
            }
            player.setVolume(1f, 1f)
            player.isLooping = false
            player.prepare()
            } catch (e: IOException) {
                // Frees the half-built player before rethrowing; the outer catch only logs, so the
                // failure stays silent to callers.
                player.release()
                throw e
            }
            player.start()
            // Stored only after start returns, so stopSound handles only players that were
            // started.
            mediaPlayer = player
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    fun playRequestTone(applicationContext: Context) {
        try {
            stopSound()
            raiseVolume(applicationContext)

            val player = MediaPlayer()
            try {
            val descriptor = applicationContext.assets.openFd("new_request_tone.mp3")
            player.setDataSource(
                descriptor.fileDescriptor,
                descriptor.startOffset,
                descriptor.length
            )
            descriptor.close()
            player.setVolume(1f, 1f)
            // Loops until stopSound is called, unlike the one-shot new-trip sound.
            player.isLooping = true
            player.prepare()
            } catch (e: IOException) {
                player.release()
                throw e
            }
            player.start()
            mediaPlayer = player
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Stop sound
     */
    fun stopSound() {
        val player = mediaPlayer
        // Cleared before stopping, so even if stop or release throws, no stale player stays
        // stored.
        mediaPlayer = null

        if (player != null) {
            try {
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
            } catch (ignored: Throwable) {
            }
        }
    }

    fun stopVibration() {
        if (vibrator != null) {
            vibrator!!.cancel()
        }
    }

    fun startVibration(applicationContext: Context) {
        try {
            stopVibration()
            vibrator = (applicationContext.getSystemService(Context.VIBRATOR_SERVICE)) as Vibrator
            if (vibrator!!.hasVibrator()) {
                val vibrCheckAM =
                    applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (vibrCheckAM.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                    // Skipped in silent ringer mode; repeat index 0 keeps cycling the pattern
                    // until cancel.
                    vibrator!!.vibrate(vibratePattern, 0)
                }
            }
        } catch (inIgnored: Throwable) {
            inIgnored.printStackTrace()
        }
    }

}
