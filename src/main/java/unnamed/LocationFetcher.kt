package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * QUpService's location source (LocationManager, GPS and network). Every fix of the continuous
 * updates is broadcast locally (action com.ralvalix.apps.broadcast, extra com.ralvalix.apps.location),
 * which feeds QUpService.handleNewLocation; requestLocation answers one request with the newest
 * known fix, or the next one when none is known (null when none comes within half a minute).
 */
class LocationFetcher(context: Context) {

    private val context: Context = context.applicationContext
    private val manager = this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    private val updates = LocationListener { location -> broadcast(location) }

    init {
        start()
    }

    fun requestLocation(listener: (Location?) -> Unit) {
        val last = lastKnown()
        if (last != null) {
            listener(last)
            return
        }
        val provider = providers.firstOrNull { enabled(it) }
        if (provider == null) {
            listener(null)
            return
        }
        try {
            var answered = false
            val single = LocationListener { location -> if (!answered) { answered = true; listener(location) } }
            @Suppress("DEPRECATION")
            manager.requestSingleUpdate(provider, single, Looper.getMainLooper())
            // No fix within half a minute (GPS only, no sky in view): the request answers none.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!answered) { answered = true; manager.removeUpdates(single); listener(null) }
            }, 30_000L)
        } catch (e: SecurityException) {
            listener(null)
        }
    }

    fun refresh() {
        stop()
        start()
    }

    fun stop() {
        manager.removeUpdates(updates)
    }

    @SuppressLint("MissingPermission")
    private fun start() {
        for (provider in providers) {
            if (!enabled(provider)) continue
            try {
                manager.requestLocationUpdates(provider, 5_000L, 0f, updates, Looper.getMainLooper())
            } catch (e: SecurityException) {
                // Without the location permission there are no fixes to broadcast.
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun lastKnown(): Location? = providers.mapNotNull {
        try {
            manager.getLastKnownLocation(it)
        } catch (e: SecurityException) {
            null
        }
    }.maxByOrNull { it.time }

    private fun enabled(provider: String): Boolean = try {
        manager.isProviderEnabled(provider)
    } catch (e: IllegalArgumentException) {
        false
    }

    private fun broadcast(location: Location) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent("com.ralvalix.apps.broadcast").putExtra("com.ralvalix.apps.location", location)
        )
    }
}
