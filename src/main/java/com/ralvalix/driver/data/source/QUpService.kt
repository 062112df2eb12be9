/*
 * Keeps a sticky foreground service that sends the driver's position to the backend while the
 * driver is logged in. Fixes arrive as local broadcasts, which go to handleNewLocation, and from
 * timer-driven single requests made through requestSingleLocation. Both paths drop mock fixes
 * while the status code is 0, publish signal quality and the location on the bus, and upload
 * through sendLocation. A self-rescheduling 20–29 minute timer drives sendTrack, which batches
 * stored track values and blocks overlapping uploads with trackSending. Locks are held only while
 * no client is bound, and onDestroy exits the process after onTaskRemoved.
 */
package com.ralvalix.driver.data.source

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.mivitra.mapprovider.utils.LocationUtils
import com.woma.driver.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import com.google.gson.Gson
import com.squareup.otto.Subscribe
import dagger.android.AndroidInjection
import javax.inject.Inject
import kotlin.random.Random
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppDeviceInfo
import unnamed.getLocalServiceCount
import unnamed.getStatusCode
import unnamed.saveLocationLabel
import unnamed.saveLocationNote
import unnamed.uploadTrackPoints
import unnamed.uploadRemoteMap
import unnamed.getTrackMap
import unnamed.getLocations
import unnamed.sendTrackOnline
import unnamed.EventBus
import unnamed.BookingNotifier
import unnamed.SocketPush
import unnamed.ChinaBoundary
import unnamed.LocalRemoteRepository
import unnamed.LocationFetcher
import unnamed.LocationHelper
import unnamed.PushMessageHandler
import unnamed.AppConfig
import unnamed.SocketEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import unnamed.runRequest
import io.reactivex.Observable

class QUpService : Service() {

    @Inject
    lateinit var repository: LocalRemoteRepository

    @Inject
    lateinit var bus: EventBus

    @Inject
    lateinit var notification: BookingNotifier

    @Inject
    lateinit var gson: Gson

    /**
     * Guards injection so it runs at most once per instance.
     */
    private var initialized = false
    /**
     * Set only by onTaskRemoved; it makes onDestroy end the whole process.
     */
    private var stopRequested = false

    /**
     * Null until the first accepted fix, so the first in-China result is always pushed to
     * LocationHelper.
     */
    private var lastInsideFlag: Boolean? = null
    private lateinit var mLocationProvider: LocationFetcher

    /**
     * Only handleNewLocation replaces this; requestSingleLocation reads it but never updates it.
     */
    private var lastLocation: Location? = null

    /**
     * One-shot timer that reschedules itself in startTrackTimer.
     */
    private var trackTimer: Disposable? = null
    /**
     * Also held in disposables so the interval is disposed with them; startLocationTimer swaps it.
     */
    private var locationTimer: Disposable? = null
    /**
     * Kept outside disposables; onStartCommand replaces it, and sendLocation stops it when logged
     * out.
     */
    private var pollTimer: Disposable? = null

    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Keeps repeated start commands from calling startForeground again.
     */
    private var foregroundActive = false
    /**
     * True from just before the track upload until a runRequest callback clears it; sendTrack
     * returns early meanwhile.
     */
    private var trackSending = false

    private val binder = LocalBinder()
    private val disposables = CompositeDisposable()

    /**
     * Registered in onCreate for the local broadcast action, and reads the fix from the location
     * extra.
     */
    private val locationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val location = intent.getParcelableExtra<Location>("com.ralvalix.apps.location")
            handleNewLocation(location)
        }
    }

    /**
     * Locks are taken when the last client unbinds and dropped again here or in onRebind, so they
     * are held only while nothing is bound.
     */
    override fun onBind(intent: Intent): IBinder {
        releaseLocks()
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        if (!initialized) {
            AndroidInjection.inject(this)
            initialized = true
        }
        // Notification channels exist only from API 26; the ID must match the one
        // buildNotification passes to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "8959869", "Notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Driver notification"
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.enableLights(true)
            channel.setShowBadge(true)
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(channel)
        }
        // Needed for onSocketPush to receive SocketPush events; onDestroy undoes it.
        bus.register(this)
        registerLocalReceiver(locationReceiver, IntentFilter("com.ralvalix.apps.broadcast"))
        // onStartCommand and onDestroy use this provider, so they depend on onCreate having run
        // first.
        mLocationProvider = LocationFetcher(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (!foregroundActive) {
            startForegroundMode()
        }
        // A START_STICKY restart delivers a null intent, which yields false, so re-login happens
        // only on an explicit user start.
        val startByUser = intent?.getBooleanExtra("startByUser", false) ?: false
        val auth = repository.getDriverInfo()
        if (auth != null) {
            if (startByUser) {
                // The login flag is true only when the local service count is exactly 1.
                val jsonObject = auth.getUserLogin(repository.getLocalServiceCount() == 1, this)
                jsonObject.put("verifyCode", "1")
                repository.login(jsonObject, null)
            }
            // Nothing else starts unless driver info exists; without it the service stays in the
            // foreground and does nothing.
            flushPendingTrack()
            // Disposes any earlier poll so repeated start commands leave just one running.
            pollTimer?.let { if (!it.isDisposed) it.dispose() }
            // The first tick comes after 10 ms, then every 10 000 ms; each tick requests one fix
            // and uploads it with no trip ids.
            pollTimer = Observable.interval(10, 10_000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    requestLocationUpdates()
                }, StartTimerErrorHandler)
            // startTrackTimer also sends the track at once, not only when the timer fires.
            startTrackTimer()
            startLocationTimer()
            QUpVoipImpl.startVoipService(this, repository)
        }
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // onDestroy reads this flag and ends the process after cleanup.
        stopRequested = true
        releaseLocks()
        stopForegroundMode()
        stopSelf()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        super.onUnbind(intent)
        // Each unbind creates fresh locks; returning true routes the next bind through onRebind.
        acquireWakeLocks()
        // true: a later bind goes through onRebind, which drops the locks again.
        return true
    }

    override fun onRebind(intent: Intent?) {
        releaseLocks()
    }

    override fun onDestroy() {
        // Teardown mirrors onCreate and onStartCommand: socket, provider, bus, timers, receiver,
        // locks.
        repository.disconnectSocket()
        mLocationProvider.stop()

        bus.unregister(this)
        disposables.dispose()
        pollTimer?.dispose() // the location poll of onStartCommand ends with the service
        trackTimer?.dispose()

        unregisterLocalReceiver(locationReceiver)
        releaseLocks()
        // When the task was removed, the process exits here, and super.onDestroy is not reached.
        if (stopRequested) {
            System.runFinalization()
            exitProcess(0)
        }
        super.onDestroy()
    }

    fun registerLocalReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, filter)
    }

    /**
     * sendTrack itself does not check login, so callers that need that guard go through here.
     */
    fun flushPendingTrack() {
        if (!repository.isLoggedIn()) return
        sendTrack()
    }

    private fun requestLocationUpdates() {
        requestSingleLocation { location ->
            if (location != null) {
                // Publishing comes before the upload, so bus listeners see the fix even if
                // sendLocation returns early when logged out.
                publishLocation(location)
                sendLocation(location)
            }
        }
    }

    private fun publishLocation(location: Location) {
        // Accuracy is in meters: 120 gives POOR, 60 gives WEAK and 20 gives STRONG.
        AppDeviceInfo.signalQuality =
            when {
                location.accuracy >= 100 -> AppDeviceInfo.SignalStrength.POOR
                location.accuracy >= 50 -> AppDeviceInfo.SignalStrength.WEAK
                else -> AppDeviceInfo.SignalStrength.STRONG
            }
        AppDeviceInfo.locationMode =
            when (LocationUtils.getLocationMode(this)) {
                1 -> AppDeviceInfo.LocationMode.GPS_NETWORK
                2 -> AppDeviceInfo.LocationMode.NETWORK_ONLY
                3 -> AppDeviceInfo.LocationMode.GPS_ONLY
                else -> AppDeviceInfo.LocationMode.NO
            }
        bus.post(location)
        // A fix reports a count of 1; the minute timer reports 0 when no fix comes back.
        PushMessageHandler.notifyCount(1, notification)
    }

    /**
     * A null fix gives null. A mock fix while the status code is 0 gives null and posts
     * SocketEvent("location", -1). Otherwise the listener gets the new fix if isBetterLocation
     * prefers it, and the stored lastLocation if not.
     */
    fun requestSingleLocation(listener: (Location?) -> Unit) {
        mLocationProvider.requestLocation { location ->
            if (location == null) {
                listener(null)
            } else if (location.isFromMockProvider && repository.getStatusCode() == 0) {
                listener(null)
                bus.post(SocketEvent("location", -1))
            } else {
                listener(if (LocationUtils.isBetterLocation(location, lastLocation)) location else lastLocation)
            }
        }
    }

    /**
     * Handles broadcast fixes. It rejects mock fixes while the status code is 0, ignores fixes
     * that isBetterLocation does not prefer, and for accepted ones publishes, stores trip labels
     * or notes, uploads, and updates LocationHelper.
     */
    private fun handleNewLocation(location: Location?) {
        if (null != location) {
            if (location.isFromMockProvider && repository.getStatusCode() == 0) {
                bus.post(SocketEvent("location", -1))
                return
            }
            if (LocationUtils.isBetterLocation(location, lastLocation)) {
                publishLocation(location)
                // CompositeDisposable.remove disposes the old interval, so the one-minute GPS-only
                // check restarts from this fix.
                startLocationTimer()

                lastLocation = location

                val ids = ArrayList<String>()
                val trips = repository.getBooks()
                if (trips.isNotEmpty()) {
                    trips.forEach { trip ->
                        if (trip.status in arrayOf(4, 15, 14)) {
                            repository.saveLocationLabel(location, trip.bookId)
                        }
                        if (trip.status == 3) {
                            repository.saveLocationNote(location, trip.bookId)
                        }
                        if (trip.status in arrayOf(3, 17, 4, 15, 14)) {
                            // A null bookId on a trip in these statuses throws here.
                            ids.add(trip.bookId!!)
                        }
                    }
                }
                // A plain saved location is kept only when online with no trips at all; having any
                // trip, even one in an unlisted status, skips it.
                if (repository.isDriverOnline() && trips.isEmpty()) {
                    repository.saveLocation(location)
                }

                sendLocation(location, ids)

                val loc = LatLng(location.latitude, location.longitude)
                val flag = ChinaBoundary.isInChina(this, loc)
                // setInChina is called only when the result changes, while updateLocation runs for
                // every accepted fix.
                if (lastInsideFlag != flag) {
                    lastInsideFlag = flag
                    LocationHelper.getInstance(this).setInChina(flag)
                }
                LocationHelper.getInstance(this).updateLocation(location)
            }
        }
    }

    /**
     * When logged out, only the 10-second poll is stopped; the caller's location has already been
     * published.
     */
    fun sendLocation(location: Location, tripIds: ArrayList<String> = ArrayList()) {
        if (!repository.isLoggedIn()) {
            pollTimer?.let { if (!it.isDisposed) it.dispose() }
            return
        }
        // The flag is read once, so exactly one of the two upload branches runs.
        val supportsArray = repository.isSocketConnected()
        if (supportsArray) {
            // The array payload is latitude, longitude, then the trip ids: 1.5, 2.5 and ["a"]
            // become [1.5, 2.5, "a"].
            val jsonArray = JSONArray()
            jsonArray.put(location.latitude)
            jsonArray.put(location.longitude)
            for (id in tripIds) {
                jsonArray.put(id)
            }
            // Each upload runs in a new IO scope and nothing waits for it.
            runRequest(CoroutineScope(Dispatchers.IO), {
                repository.uploadTrackPoints(jsonArray)
            })
        }
        if (!supportsArray) {
            // The fallback sends a map with "bookId" set to the id list and "geo" set to
            // [latitude, longitude].
            val params = HashMap<String, Any?>()
            val geo = ArrayList<Double?>()
            geo.add(location.latitude)
            geo.add(location.longitude)
            params["bookId"] = tripIds
            params["geo"] = geo
            runRequest(CoroutineScope(Dispatchers.IO), {
                repository.uploadRemoteMap(params)
            })
        }
    }

    /**
     * Each map key is treated as epoch milliseconds and becomes a datetime string; its value
     * becomes "available", and the other four distance fields are fixed at 0.0.
     */
    fun sendTrack() {
        if (trackSending) return
        val summary = repository.getTrackSummary()
        val items = summary.getTrackMap()
        if (items.isNullOrEmpty()) return

        val root = JsonObject()
        val list = JsonArray()
        for (timestamp in items.keys) {
            // A null value is sent as 0.0.
            val valueNumber = items[timestamp] ?: 0.0
            val apiData = JsonObject()
            apiData.addProperty("available", valueNumber)
            apiData.addProperty("otw", 0.0)
            apiData.addProperty("pob", 0.0)
            apiData.addProperty("waiting", 0.0)
            apiData.addProperty("dropOff", 0.0)

            val obj = JsonObject()
            // SimpleDateFormat uses the device's default time zone, so datetimes are local
            // wall-clock times.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val date = Date(timestamp)
            val datetime = formatter.format(date)
            obj.addProperty("datetime", datetime)
            obj.add("distance", apiData)

            list.add(obj)
        }

        root.add("data", list)
        // Set only after the payload is built, so an early return above never leaves the flag
        // stuck.
        trackSending = true
        // The second and fourth lambdas both clear trackSending; the second also logs the
        // summary's locations, and the third re-saves the items with nulls replaced by 0.0.
        runRequest(
            CoroutineScope(Dispatchers.IO),
            {
                repository.sendTrackOnline(root)
            },
            {
                trackSending = false
                logGpsTrackEntries(summary.getLocations())
            },
            {
                repository.saveLocationElements(HashMap(items.mapValues { it.value ?: 0.0 }))
            },
            {
                trackSending = false
            }
        )
    }

    /**
     * Builds one entry per location ("lat,lon| Age …| Accuracy …| Provider …| Altitude …; ") and
     * logs it with a timestamp; the outer catch keeps failures from escaping the runRequest
     * callback.
     */
    private fun logGpsTrackEntries(locations: List<Location>?) {
        try {
            val coordinates = StringBuilder()
            val date = Date()
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
            val timestamp = "GPS Tracking : ${dateFormatter.format(date)}"
            if (!locations.isNullOrEmpty()) {
                for (location in locations) {
                    coordinates.append(location.latitude).append(",")
                        .append(location.longitude).append("| Age ").append(location.time)
                        .append("| Accuracy ").append(location.accuracy).append("| Provider ")
                        .append(location.provider).append("| Altitude ").append(location.altitude)
                        .append("; ")
                }
            }
            val result = JSONObject()
            try {
                result.put("reversion", 121011)
                result.put("ws", timestamp)
                result.put("gps", coordinates)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            AppConfig.log("QUpService", "TrackGPS", result)
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    private fun startTrackTimer() {
        trackTimer?.let { if (!it.isDisposed) it.dispose() }
        // nextLong(20, 30) excludes 30, so the delay is 20 to 29 minutes. When the timer fires, it
        // reschedules itself and sends again.
        trackTimer = Observable.timer(Random.nextLong(20, 30), TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .subscribe({
                startTrackTimer()
            }, TrackTimerErrorHandler)
        sendTrack()
    }

    fun startForegroundMode() {
        // Uses the channel created in onCreate on API 26 and later.
        startForeground(12345678, buildNotification())
        foregroundActive = true
    }

    fun stopForegroundMode() {
        // The STOP_FOREGROUND_REMOVE overload needs API 24; both branches remove the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        foregroundActive = false
    }

    fun buildNotification(): Notification {
        val message = getString(R.string.app_using_location, getString(R.string.app_name))
        val builder = NotificationCompat.Builder(this, "8959869").apply {
            setContentText(message)
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_LOW)
            setSmallIcon(R.drawable.ic_notify)
            setTicker(message)
            // Tapping opens an empty intent; FLAG_IMMUTABLE is required for PendingIntents on
            // recent Android versions.
            setContentIntent(PendingIntent.getActivity(this@QUpService, 0, Intent(), PendingIntent.FLAG_IMMUTABLE))
            setWhen(System.currentTimeMillis())
        }
        return builder.build()
    }

    fun refreshLocation() {
        // Restarting the timer after the refresh delays the next GPS-only check by a full minute.
        mLocationProvider.refresh()
        startLocationTimer()
    }

    fun startLocationTimer() {
        locationTimer?.let { disposables.remove(it) }
        // The first tick is after one minute, then every minute; it acts only in location mode 3
        // while logged in.
        val timer = Observable.interval(1, 1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Location mode 3 is reported as GPS_ONLY
                if (LocationUtils.getLocationMode(this) == 3 && repository.isLoggedIn()) {
                    requestSingleLocation { location ->
                        if (location != null) {
                            publishLocation(location)
                        } else {
                            // No fix in GPS-only mode is reported as no signal with a count of 0.
                            AppDeviceInfo.signalQuality = AppDeviceInfo.SignalStrength.NO
                            PushMessageHandler.notifyCount(0, notification)
                        }
                    }
                }
            }, PrintErrorHandler)
        locationTimer = timer
        disposables.add(timer)
    }

    fun acquireWakeLocks() {
        val wifi =
            applicationContext.getSystemService(WIFI_SERVICE) as android.net.wifi.WifiManager
        // Tags carry the current time, so each acquisition gets a distinct name.
        val lock = wifi.createWifiLock(
            android.net.wifi.WifiManager.WIFI_MODE_FULL, "Acme::WifiLock::" + System.currentTimeMillis()
        )
        lock.acquire()
        this.wifiLock = lock
        val power = getSystemService(POWER_SERVICE) as android.os.PowerManager
        val wake = power.newWakeLock(
            android.os.PowerManager.PARTIAL_WAKE_LOCK, "Acme::WakeLock::" + System.currentTimeMillis()
        )
        // Not reference-counted, so one release frees it. The 8-hour timeout (28 800 000 ms) lets
        // it expire even without a release.
        wake.setReferenceCounted(false)
        wake.acquire(8 * 60 * 60 * 1000L)
        this.wakeLock = wake
    }

    fun releaseLocks() {
        // Each lock has its own try, so a failure on the Wi-Fi lock still lets the wake lock be
        // released.
        try {
            if (wifiLock?.isHeld == true) {
                wifiLock?.release()
            }
            // Fields are nulled so repeated calls, from onBind, onRebind, onTaskRemoved and
            // onDestroy, do nothing more.
            wifiLock = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
            wakeLock = null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun unregisterLocalReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(receiver)
    }

    /** Socket pushes (offers, assignments, cancellations, chat ...) take the FCM messages' route while the service runs. */
    @Subscribe
    fun onSocketPush(push: SocketPush) {
        NotificationService.route(this, repository, notification, gson, push.event, push.payload)
    }

    /**
     * Bound clients get the live instance through this and call its public methods directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): QUpService = this@QUpService
    }

}
