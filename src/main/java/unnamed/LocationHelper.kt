package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat

/**
 * Where the device is, as far as the maps need it: whether it was last seen inside China (the maps then use the
 * fleet's own map server, see `MapProvider2`) and its last known location.
 */
class LocationHelper private constructor(private val context: Context) {

    private val prefs = context.getSharedPreferences("QUp", Context.MODE_PRIVATE)

    /** True when the device was last seen inside China. */
    fun isEnabled(): Boolean = prefs.getBoolean(KEY_IN_CHINA, false)

    fun setInChina(inChina: Boolean) {
        prefs.edit().putBoolean(KEY_IN_CHINA, inChina).apply()
    }

    /** The newest fix any provider holds, or null without one or without the location permission. */
    val lastLocation: Location?
        @SuppressLint("MissingPermission")
        get() {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) return null
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
            return lm.getProviders(true)
                .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
                .maxByOrNull { it.time }
        }

    companion object {
        private const val KEY_IN_CHINA = "isInChina"

        @Volatile
        private var instance: LocationHelper? = null

        @JvmStatic
        fun getInstance(context: Context): LocationHelper =
            instance ?: synchronized(this) {
                instance ?: LocationHelper(context.applicationContext).also { instance = it }
            }
    }
}
