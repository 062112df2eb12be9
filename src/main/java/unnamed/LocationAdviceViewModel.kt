package unnamed

import android.content.Context
import android.os.Build
import com.mivitra.mapprovider.utils.LocationUtils
import javax.inject.Inject

/**
 * The location-setting advice: which guide page fits this Android version and the location mode
 * the app needs (13 = any mode with GPS, 3 = GPS only, 1 = high accuracy), and whether the device
 * already meets it.
 */
class LocationAdviceViewModel @Inject constructor() : AppViewModel() {

    var requiredMode = 13

    fun guideUrl(sdkInt: Int = Build.VERSION.SDK_INT): String {
        val version = if (sdkInt >= Build.VERSION_CODES.P) "9.0" else "4.4"
        val suffix = when (requiredMode) {
            3 -> "_GPS_only"
            13 -> ""
            else -> "_High_accuracy"
        }
        return "https://guides.example/guide/LocationSettingGuide_Android_$version$suffix.html"
    }

    /** Modes 1 (GPS and network) and 3 (GPS only) have GPS on, as LocationUtils counts them. */
    fun isModeMet(context: Context): Boolean {
        val mode = LocationUtils.getLocationMode(context)
        return when (requiredMode) {
            13 -> mode == 1 || mode == 3
            else -> mode == requiredMode
        }
    }
}
