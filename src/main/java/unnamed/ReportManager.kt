/*
 * Turns crashes and app events into JSON reports, saves them in a local database, and uploads them
 * in batches from a background loop. init sets up the storage, start time and API client once,
 * then installs the crash handler and starts the uploader. reportEvent builds each payload from
 * the cause plus device info from AppDeviceInfo. submitStackTraces runs every two seconds, sends
 * all stored reports, and deletes them when the server returns 200. The loop stops once storage is
 * empty, and startLogChecker must be called again to resume it.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReportManager {
    @SuppressLint("StaticFieldLeak")
    private var storage: ReportDatabase? = null
    private var logJob: Job? = null
    private var initTime: Long = 0
    private var apiClient: ReportApi? = null
    /**
     * Keeps the upload loop running; submitStackTraces clears it when nothing is stored, and
     * startLogChecker sets it again.
     */
    private var enabled = true

    @JvmStatic
    fun init(context: Context, urlString: String) {
        if (storage == null) {
            storage = ReportDatabase.getInstance(context)
        }
        // The first init time is kept across repeated init calls and written into every report as
        // initTime.
        if (initTime == 0L) {
            initTime = System.currentTimeMillis()
        }
        if (apiClient == null) {
            apiClient = ReportApi.create(urlString, ReportApi::class.java)
        }
        AppDeviceInfo.collectDeviceInfo(context)
        installCrashHandler()
        startLogChecker()
    }

    fun startLogChecker() {
        val active = logJob?.isActive
        // A new job starts only when none exists or the previous one has finished, so repeated
        // calls never run two loops at once.
        if (active == false || logJob == null) {
            enabled = true
            logJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    while (enabled) {
                        submitStackTraces()
                        delay(2000)
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
    }

    fun installCrashHandler() {
        // The handler is installed only once device info has a version code and a package name.
        if (AppDeviceInfo.getVersionCode().isNullOrEmpty()
            || AppDeviceInfo.getPackageName().isNullOrEmpty()) {
            return
        } else {
            val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
            // The current default handler is passed into CrashHandler, and the type check keeps it
            // from being wrapped twice.
            if (currentHandler !is CrashHandler) {
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(currentHandler))
            }
        }
    }

    fun reportEvent(event: String, cause: Any?) {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        val mainJson = JSONObject()
        var infoJson = JSONObject()
        var trace: String? = null
        // A Throwable becomes its stack trace, a JSONObject is copied as the info object, and a
        // String is used as the trace; any other cause adds no extra data.
        when (cause) {
            is Throwable -> {
                trace = Log.getStackTraceString(cause)
            }

            is JSONObject -> {
                infoJson = JSONObject(cause.toString())
            }

            is String -> {
                trace = cause
            }
        }
        if (!TextUtils.isEmpty(trace)) infoJson.put("stacktrace", trace)
        infoJson.put("platform", "android")
        infoJson.put("osBuild", AppDeviceInfo.getBuildDisplay())
        infoJson.put("osVersion", AppDeviceInfo.getOsVersion())
        infoJson.put("networkSignal", AppDeviceInfo.getSignalStrength())
        infoJson.put("gpsSignal", AppDeviceInfo.getSignalQuality())
        infoJson.put("locationMode", AppDeviceInfo.getLocationMode())
        infoJson.put("networkState", AppDeviceInfo.getNetworkType())
        infoJson.put("initTime", formatter.format(Date(initTime)))
        infoJson.put("ignoreBattery", AppDeviceInfo.getBatteryOptimization())
        infoJson.put("drawOverLays", AppDeviceInfo.getCanDrawOverlays())
        infoJson.put("enableNotification", AppDeviceInfo.getServiceAvailable())
        mainJson.put("event", event)
        mainJson.put("version", AppDeviceInfo.getAppVersion())
        mainJson.put("from", AppDeviceInfo.getPackageName())
        mainJson.put("ime", AppDeviceInfo.getLocale())
        mainJson.put("manufacturer", AppDeviceInfo.getManufacturer())
        mainJson.put("time", formatter.format(Date()))
        mainJson.put("info", infoJson)
        // If init has not run yet, storage is null and the report is not saved.
        storage?.saveLog(mainJson.toString())
    }

    suspend fun submitStackTraces() {
        val array = JsonArray()
        // A failed load is treated like an empty store, which ends the upload loop.
        val tempMap = try { storage?.loadReports() } catch (t: Throwable) { null }
        val logs = if(tempMap.isNullOrEmpty()) {
            enabled = false
            return
        } else tempMap
        try {
            for (item in logs.values) {
                array.add(item)
            }
            val response = apiClient?.sendReports(array)
            Log.e(
                "ReportManager",
                "response: ${response?.code}, ${logs.size}"
            )
            // Any other status, or a missing client, leaves the reports stored for the next pass
            // two seconds later.
            if (response != null && response.code == 200) {
                // After a success the batch size returns to 21, and only the reports that were
                // sent are deleted.
                ReportDatabase.maxBatchSize = 21
                storage?.deleteReports(logs)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // Payload too large: shrink the batch, or drop the logs once it cannot shrink further
            if (t is HttpException && t.code() == 413) {
                // Starting from 21, repeated 413 responses give batch sizes of 16, 11, 6 and then
                // 1; the next 413 at 1 deletes that batch.
                if (ReportDatabase.maxBatchSize <= 1) storage?.deleteReports(logs)
                else ReportDatabase.maxBatchSize -= 5
            }
        }
    }
}
