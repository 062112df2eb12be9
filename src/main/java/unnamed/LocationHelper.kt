package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * The device position and map region the map code shares: the last fix (from the location
 * service's updates, else the system's last known one) and whether the driver is inside China
 * (QUpMap.setupMap and the location service set it; the map provider then goes through the
 * fleet's own server, see AppViewModel.getApiConfig).
 */
class LocationHelper private constructor(private val context: Context) {

    private val prefs = context.getSharedPreferences("location_helper", Context.MODE_PRIVATE)
    private var fix: Location? = null

    fun setInChina(inChina: Boolean) {
        prefs.edit().putBoolean(KEY_IN_CHINA, inChina).apply()
    }

    /** True while the last check found the driver inside China. */
    fun isEnabled(): Boolean = prefs.getBoolean(KEY_IN_CHINA, false)

    fun updateLocation(location: Location) {
        fix = location
    }

    /** The newest known fix, or null without one (or without the location permission). */
    val lastLocation: Location?
        @SuppressLint("MissingPermission")
        get() {
            fix?.let { return it }
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
            return try {
                manager.getProviders(true)
                    .mapNotNull { manager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
            } catch (e: SecurityException) {
                null
            }
        }

    /** Java callers reach the shared instance through LocationHelper.INSTANCE.locate(ctx) / get(ctx). */
    companion object Tracker {
        private const val KEY_IN_CHINA = "in_china"
        @Volatile
        private var instance: LocationHelper? = null

        @JvmField
        val INSTANCE: Tracker = this

        @JvmStatic
        fun getInstance(context: Context): LocationHelper =
            instance ?: synchronized(this) {
                instance ?: LocationHelper(context.applicationContext).also { instance = it }
            }

        fun locate(context: Context): LocationHelper = getInstance(context)

        fun get(context: Context): LocationHelper = getInstance(context)
    }
}
