/*
 * Holds app and device facts in one process-wide object for other code to read. collectDeviceInfo
 * fills the OS, build, model, manufacturer and locale fields. On API 23 and later it also fills
 * the battery-optimization and overlay flags. It stores the result of
 * DeviceUtil.isPlayServicesAvailable, then calls loadPackageInfo for the package name and version
 * fields. All fields except the last four can only be written here, and the nullable ones stay
 * null until those methods run. The network, signal and location fields are publicly writable and
 * start at NOT_CONNECTED or NO.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import java.util.Locale

object AppDeviceInfo {

    /**
     * This default is kept when the package has no versionName or the package lookup fails.
     */
    var appVersion: String = "4.6.4611"
        private set
    var versionCode : String? = null
        private set
    var packageName : String? = null
        private set
    var osVersion: String? = null
        private set
    var buildDisplay: String? = null
        private set
    var manufacturer: String? = null
        private set

    var serviceAvailable: Boolean? = null
        private set
    /**
     * Stays null below API 23, like canDrawOverlays, because collectDeviceInfo sets both only on M
     * or later.
     */
    var batteryOptimizationIgnored: Boolean? = null
        private set
    var canDrawOverlays: Boolean? = null
        private set
    var locale: String? = null
        private set
    var model: String? = null
        private set

    var networkType: NetworkType = NetworkType.NOT_CONNECTED
    var signalStrength: SignalStrength = SignalStrength.NO
    var locationMode: LocationMode = LocationMode.NO
    var signalQuality: SignalStrength = SignalStrength.NO

    /**
     * Reads the integer manifest meta-data "buildNumber" of this app and returns 0 when the key or
     * the meta-data bundle is absent or the package is not found.
     */
    fun getBuildNumber( context: Context, packageManager: PackageManager ) : Int {
        try {
            val ai = packageManager.getApplicationInfo( context.packageName, PackageManager.GET_META_DATA)
            val metaData = ai.metaData
            return metaData?.getInt("buildNumber", 0) ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    fun collectDeviceInfo(context: Context) {
        osVersion = Build.VERSION.RELEASE
        buildDisplay = Build.DISPLAY
        model = Build.MODEL
        manufacturer = Build.MANUFACTURER
        locale = Locale.getDefault().toString()

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryOptimizationIgnored = pm.isIgnoringBatteryOptimizations(context.packageName)
            canDrawOverlays = Settings.canDrawOverlays(context)
        }

        serviceAvailable = DeviceUtil.isPlayServicesAvailable(context)

        loadPackageInfo( context )
    }

    /**
     * Does nothing for a null context; if the lookup throws, the fields keep their earlier values.
     */
    fun loadPackageInfo(context: Context?){
        if ( context != null ) {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo( context.packageName, 0 )
                packageName = packageInfo.packageName
                versionCode = packageInfo.versionCode.toString() + ""
                appVersion = packageInfo.versionName ?: appVersion
                val rawBuildNumber = getBuildNumber(context, packageManager)
                // The meta-data build number replaces the version code only when it is set and
                // larger: versionCode 120 with buildNumber 350 gives "350", while buildNumber 100
                // leaves "120".
                if ( rawBuildNumber != 0 && rawBuildNumber > packageInfo.versionCode ){
                    versionCode = rawBuildNumber.toString() + ""
                }
            } catch (e: PackageManager.NameNotFoundException){
                e.printStackTrace()
            }
        }
    }

    enum class SignalStrength {
        NO, STRONG, WEAK, POOR
    }

    enum class NetworkType {
        WIFI, MOBILE, BLOCKED, NOT_CONNECTED
    }

    enum class LocationMode {
        NO, GPS_ONLY, NETWORK_ONLY, GPS_NETWORK
    }
}
