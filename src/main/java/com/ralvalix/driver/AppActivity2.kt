/*
 * Base activity for the app's screens: it ties each screen to a bound location service, to socket
 * events arriving on an event bus, and to system broadcasts about location providers, connectivity
 * and locale. onCreate builds the view model, registers bus subscribers and receivers, and
 * onDestroy releases them in matching pairs. onStart binds the service and onStop unbinds it.
 * Location requests made before the binding completes are queued and replayed in
 * onServiceConnected. Socket events drive a status banner overlaid at the top of the window, and
 * server dialogs that end the session by stopping the service and clearing the task.
 */
package com.ralvalix.driver

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.firebase.FirebaseApp
import com.woma.driver.R
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import com.mivitra.lib.library.LifecycleTracker
import com.mivitra.mapprovider.utils.LocationUtils
import com.mivitra.mapprovider.utils.LocationUtils.MockLocationDialog
import com.squareup.otto.Subscribe
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppViewModel
import unnamed.BaseFragment
import unnamed.ConnectivityReceiver
import unnamed.DeviceUtil
import unnamed.DialogFactory
import unnamed.EventBus
import unnamed.LocaleRegistry
import unnamed.Logger
import unnamed.ReportManager
import unnamed.ResponseData
import unnamed.ServerMessage
import unnamed.SocketEvent
import unnamed.TitleFormatter
import unnamed.UpdateResponse
import unnamed.dismissProgress
import io.reactivex.disposables.Disposable
import unnamed.markConnected
import unnamed.addOnClick
import unnamed.showToast
import unnamed.getStatusBarHeight
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Subclasses supply the layout and the view model class. The activity is its own
 * ServiceConnection, so bindService and unbindService both pass this.
 */
abstract class AppActivity2<T : AppViewModel> : DaggerAppCompatActivity(), ServiceConnection {

    // --- Companion / static state ------------------------------------------------------------

    companion object {
        // activity state constants
        const val STATE_CREATED = 1
        /**
         * These values are labels, not lifecycle order: PAUSED is 6 although pausing comes before
         * stopping (4), so compare them for equality only.
         */
        const val STATE_STARTED = 2
        const val STATE_RESUMED = 3
        const val STATE_STOPPED = 4
        const val STATE_DESTROYED = 5
        const val STATE_PAUSED = 6

        var resultCode = -1

        // service state constant
        private const val SERVICE_STATE_UNKNOWN = -1

        var lastStartTime: Long = 0
        var lastStopTime: Long = 0
        var serviceState = SERVICE_STATE_UNKNOWN
    }

    // --- Fields -------------------------------------------------------------------------------

    private val PERMISSION_LOCATION_REQ = 1108
    /**
     * Request code matched in onActivityResult; it differs from PERMISSION_LOCATION_REQ, which
     * onRequestPermissionsResult matches.
     */
    private val GO_TO_SETTING = 1170

    /**
     * Each onResume passes this activity to the tracker.
     */
    @Inject
    lateinit var mAppLifecycleTracker: LifecycleTracker

    /**
     * Both the activity itself and busSubscriber are registered on this bus; they are registered
     * and unregistered separately.
     */
    @Inject
    lateinit var bus: EventBus

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Created in onCreate and cleared in onDestroy. onResume and providersReceiver dereference it
     * with !!, so they rely on running between those two calls.
     */
    protected var presenter: T? = null

    /**
     * The banner view that showStatus currently reuses. null means the next showStatus call builds
     * and adds a new view.
     */
    private  var tvStatus: TextView? = null
    /**
     * Set by each lifecycle callback below, so other code can read the screen's last lifecycle
     * step.
     */
    var state: Int = 0
        private set

    protected val tag: String = javaClass.simpleName

    /**
     * Guards busSubscriber so that it is registered at most once and only unregistered when it was
     * registered.
     */
    private  var busRegistered: Boolean = false
    private  var serviceBound: Boolean = false

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private var locationService: QUpService? = null

    /**
     * The pending one-second timer of providersReceiver, disposed both when the timer restarts and
     * in onDestroy.
     */
    private var timerDispose: Disposable? = null
    /**
     * Callbacks waiting for the service connection. Being a set, the same lambda instance added
     * twice is queued once.
     */
    private val pendingLocationCallbacks = HashSet<(Location) -> Unit>()

    /**
     * Stays null on screens whose layout has no R.id.header view, so toolbar throws there and the
     * other header calls do nothing.
     */
    protected var header: Header? = null
        private set

    // --- abstract hooks -----------------------------------------------------------------------

    protected abstract val layoutId: Int
    /**
     * createPresenter asks ViewModelProvider for an instance of this class.
     */
    abstract val viewModelClass: Class<T>

    // optional hook used by subclasses if they override it
    protected open fun onLocationReady() { /* no-op default */
    }

    // --- small helpers / routines --------------------------------------------------------------

    private fun goHome() {
        // Sends the user to the launcher without finishing the activity. onBackPressed uses it for
        // the two screens that should stay alive.
        val startMain = Intent()
        startMain.action = Intent.ACTION_MAIN
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(startMain)
    }

    private fun handleBusEvent(event: SocketEvent) {
        // Unknown types fall through silently. The banner shows only for reconnect, reconnecting
        // and error.
        when (event.type) {
            "reconnect" -> {
                // Captured before the branches, so the hide task below is posted on the banner
                // that existed when the event arrived.
                val tv = tvStatus
                when (event.code) {
                    // account signed in elsewhere
                    3 -> {
                        val mess = ServerMessage()
                        mess.msg = getString(R.string.duplicated_account)
                        showServerMessage(mess)
                    }

                    // app update required
                    7 -> {
                        // The service is stopped before the update screen opens, and
                        // finishAffinity then closes every screen of the task.
                        stopService(Intent(this@AppActivity2, QUpService::class.java))
                        val packId: String?
                        var ver: ArrayList<String>? = null
                        // Package id and release notes are read from either response type; any
                        // other data leaves both null.
                        val resData = event.data
                        if (resData is UpdateResponse) {
                            packId = resData.packageId
                            ver = resData.whatIsNew
                        } else if (resData is ResponseData) {
                            packId = resData.packageId
                            ver = resData.whatIsNew
                        } else {
                            packId = null
                        }
                        val intent =
                            UpdateActivity.newIntent(
                                this@AppActivity2,
                                0,
                                packId,
                                ver
                            )
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finishAffinity()
                    }

                    // message sent by the server
                    10 -> {
                        val messServer = ServerMessage()
                        // The data must be a ResponseData or null; null still opens the dialog,
                        // which then falls back to the duplicated-account text.
                        val response = event.data as ResponseData?
                        messServer.msg = response?.msg
                        showServerMessage(messServer)
                    }

                    else -> tv?.let { showStatus(R.string.connected, R.color.connected) }
                }
                // For every reconnect code, the banner, if one was shown, hides two seconds later.
                tv?.postDelayed(hideStatusTask, 2000)
            }

            "doAnything" -> {
                // A null message shows nothing, because showServerMessage ignores null.
                val ma = event.data as ServerMessage?
                showServerMessage(ma)
            }

            "reconnecting" -> {

                // Cancelling the pending hide keeps the banner from vanishing while the
                // "connecting" text is on it.
                tvStatus?.removeCallbacks(hideStatusTask)
                showStatus(R.string.connecting, R.color.connecting)
            }

            "error" -> {
                tvStatus?.removeCallbacks(hideStatusTask)
                // Code -1 picks the "can not connect" text and any other code picks "no
                // connection".
                val disConnectReason = if (event.code == -1) {
                    R.string.error_can_not_connect
                } else {
                    R.string.error_no_connection
                }
                // The banner appears only if one is already tracked, or for code -1, which creates
                // one.
                if (tvStatus != null || event.code == -1) {
                    showStatus(
                        disConnectReason,
                        R.color.no_connect
                    )
                }
            }

            "duplicatedAccount" -> {
                val mess = ServerMessage()
                mess.msg = getString(R.string.duplicated_account)
                showServerMessage(mess)
            }

            "location" -> {
                // Login and launcher screens never react to mock location events.
                if (isFinishing || this is LauncherActivity || this is FleetActivity || this is SignInActivity) {
                    return
                }
                // -2 only warns, any other code stops the driver session
                val isMock = event.code == -2
                val intent = Intent(this@AppActivity2, MockLocationActivity::class.java)
                intent.putExtra("warning", isMock)
                startActivity(intent)

                if (!isMock) {
                    stopService(Intent(this@AppActivity2, QUpService::class.java))
                    finishAffinity()
                }
            }
        }
    }

    fun hideKeyboard() {
        // Does nothing when no view has focus.
        val view: View = currentFocus ?: return
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    fun createPresenter(): T {
        // ViewModelProvider returns the instance already stored for this activity and uses the
        // factory only the first time.
        val viewModel: T = ViewModelProvider(this, viewModelFactory).get(viewModelClass)
        return viewModel
    }

    private val hideStatusTask = Runnable { hideStatus() }

    /**
     * Clearing the field first means the next showStatus builds a fresh view instead of reusing
     * this one.
     */
    private fun hideStatus() {
        val tv = tvStatus
        tvStatus = null
        if (tv != null && tv.visibility == View.VISIBLE) {
            tv.visibility = View.GONE
        }
    }

    /**
     * Runs the action about 100 ms later on the lifecycle scope, so it is dropped if the activity
     * is destroyed first. Exceptions thrown by the action are swallowed.
     */
    protected fun schedule(action: () -> Unit) {
        lifecycleScope.launch {
            delay(100)
            try {
                action.invoke()
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Throws if setHeader was never called.
     */
    val toolbar: Toolbar
        get() = header!!.toolBar

    fun setHomeButtonEnabled(enable: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enable)
    }

    fun setSubtitle(sub: CharSequence) {
        header?.setSubTitle(TitleFormatter.format(sub.toString()))
    }


    fun setHeader(header: Header) {
        this.header = header
        // The header's toolbar becomes the action bar, so supportActionBar calls such as
        // setHomeButtonEnabled act on it.
        this.setSupportActionBar(header.toolBar)
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected fun setTranslucentStatus() {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        // The flag is ORed into the existing flags, and the attributes are assigned back to apply
        // the change.
        winParams.flags = winParams.flags or bits
        win.attributes = winParams
    }

    protected fun showConnected() {
        markConnected(this)

    }

    protected fun showConnectionError() {

        showToast(R.string.error_connection, false)

    }

    fun resetHeader() {
        header?.reset()
    }

    /**
     * Returns early only when the service is running and the socket is connected. Any other
     * combination starts the service again.
     */
    protected fun startServiceNotRunning() {
        Logger.log(tag, "startServiceNotRunning")
        if (DeviceUtil.isServiceRunning(this, QUpService::class.java)) {
            if (presenter?.repository?.isSocketConnected() == true) {
                return
            }
        }
        Logger.log(tag, "service not running")
        val intent = Intent(this, QUpService::class.java)
        intent.putExtra("startByUser", true)
        // This scope is not tied to the activity, so the start still happens if the screen closes
        // within the 500 ms delay. Failures to start are ignored.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                delay(500)
                try {
                    ContextCompat.startForegroundService(this@AppActivity2, intent)
                } catch (_: Throwable) {}
            } catch (_: Throwable) {}
        }
    }

    /**
     * Runs on every onResume, updating the shared resources' configuration to the locale that
     * LocaleRegistry resolves.
     */
    protected fun applyLocale() {
        val res = resources
        val conf = res.configuration
        val target = LocaleRegistry.instance.resolveLocale(this)
        conf.setLocale(target)
        @Suppress("DEPRECATION")
        res.updateConfiguration(conf, res.displayMetrics)
    }

    private fun showStatus(text: Int, backGround: Int) {
        var ty = tvStatus
        // The banner is built once and then reused until hideStatus drops it.
        if (ty == null) {
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            ty = TextView(this)
            ty.layoutParams = params
            // Top padding equals the status bar height, so the text sits below the status bar that
            // setTranslucentStatus made translucent.
            ty.setPadding(0, resources.getStatusBarHeight(), 0, 1)
            ty.gravity = Gravity.CENTER
            val color = ContextCompat.getColor(this, R.color.colorButtonNormalSecondT)
            ty.setTextColor(color)
            ty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val window = window
            // addContentView overlays the banner on the layout rather than inserting it into the
            // layout.
            window.addContentView(ty, params)
        }
        ty.setBackgroundResource(backGround)
        ty.setText(text)
        ty.visibility = View.VISIBLE

        tvStatus = ty
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful return from the settings screen opened with GO_TO_SETTING refreshes
        // the location, and only while the service is bound.
        if (resultCode == Activity.RESULT_OK && requestCode == GO_TO_SETTING) {
            locationService?.refreshLocation()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // While any fragment shows loading, back does nothing at all.
        if (hasBlockingFragment()) {
            return
        }
        // A step inside the screen (the country list or the code step of sign-in) goes back first.
        if (supportFragmentManager.fragments.any { it is BaseFragment<*> && it.onBackPressed() }) {
            return
        }
        val v = currentFocus
        // The keyboard is closed only when an EditText has focus.
        if (v != null && v is EditText) {
            hideKeyboard()
        }
        // Main and bookings screens go to the launcher instead of finishing; every other screen
        // finishes.
        if (this !is MainActivity && this !is BooksActivity) {
            finish()
        } else {
            goHome()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Vector support and Firebase are set up before super.onCreate, which may restore
        // fragments that need them.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        FirebaseApp.initializeApp(this)
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            Logger.log(tag, "savedInstanceState:$savedInstanceState")
        }
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTranslucentStatus()
        // The layout must be set before the header lookup below, which searches it.
        setContentView(layoutId)
        state = STATE_CREATED
        presenter = createPresenter()
        // true shows the connected state, while false or null dismisses the progress.
        presenter!!.loadingLiveData.observe(this) { isConnected -> if (isConnected == true) showConnected() else hideLoading() }
        presenter!!.errorLiveData.observe(this) {
            showConnectionError()
        }
        findViewById<Header?>(R.id.header)?.let { setHeader(header = it) }
        // Registering the activity itself serves @Subscribe methods that subclasses declare. The
        // shared socket handler is added only for screens other than launcher, sign-in and fleet.
        bus.register(this)
        if (!busRegistered && this !is LauncherActivity && this !is SignInActivity && this !is FleetActivity) {
            busRegistered = true
            bus.register(busSubscriber)
            Logger.log(tag, "register")
        }
        // Each receiver registered here is unregistered in onDestroy. Adding one here needs the
        // matching call there.
        registerReceiver(
            providersReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        )
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registerReceiver(localeReceiver, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
        Logger.log(tag, "onCreate")
    }



    override fun onDestroy() {
        state = STATE_DESTROYED
        bus.unregister(this)
        if (busRegistered) {
            busRegistered = false
            bus.unregister(busSubscriber)
            Logger.log(tag, "unregister")
        }
        unregisterReceiver(providersReceiver)
        unregisterReceiver(connectivityReceiver)
        unregisterReceiver(localeReceiver)
        // Stops a pending provider check from firing after destruction.
        timerDispose?.dispose()
        // Cleared only after the receivers are unregistered, since providersReceiver and
        // localeReceiver read it.
        presenter = null
        Logger.log(tag, "onDestroy")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up goes through onBackPressed, so it follows the same loading, fragment and home
            // rules.
            android.R.id.home -> {
                // Respond to the action bar's Up/Home button
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        state = STATE_PAUSED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_LOCATION_REQ) {
            // Checks the current permission state rather than grantResults.
            if (DeviceUtil.isPermissionDenied(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                // Denied with no rationale to show means the system will not ask again. The
                // warning screen then offers the app settings instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    val intent = Intent(this, MockLocationActivity::class.java)
                    intent.putExtra("warning", true)
                    startActivity(intent)
                }
            } else {
                // Once the permission is granted, the location is refreshed if the service is
                // already bound.
                locationService?.refreshLocation()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.log(tag, "onResume")
        state = STATE_RESUMED
        mAppLifecycleTracker.track(this)
        applyLocale()
        // While fine location is denied, each resume asks for it again. Dispatch and bookings
        // screens skip the Play services check even after it is granted.
        if (DeviceUtil.isPermissionDenied(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            LocationUtils.requestPermission(
                this,
                PERMISSION_LOCATION_REQ,
                Manifest.permission.ACCESS_FINE_LOCATION,
                true
            )
        } else if (this !is DispatchActivity && this !is BooksActivity) {
            LocationUtils.checkPlayServices(
                this,
                GO_TO_SETTING,
                presenter!!.getPendingCount()
            ) {
                // Default no-op (see open fun onLocationReady()).
                onLocationReady()
            }
        }
        // Report setup runs on every resume on the IO dispatcher, and its failures are ignored.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                presenter?.let {
                    ReportManager.init(this@AppActivity2, it.repository.serverReport)
                }
            } catch (_: Throwable) {
            }
        }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // Set here as well, since requestLocation can bind again after unbinding.
        serviceBound = true
        val binder = service as QUpService.LocalBinder
        locationService = binder.getService()
        if (pendingLocationCallbacks.isNotEmpty()) {
            // Iterating a copy lets each entry be removed from the live set inside the loop.
            val clone: HashSet<(Location) -> Unit> = HashSet(pendingLocationCallbacks)
            for (iter in clone) {
                pendingLocationCallbacks.remove(iter)
                // Replayed callbacks are skipped when no location is found. The direct path in
                // requestLocation shows a toast instead.
                locationService!!.requestSingleLocation { loc -> if (loc != null) iter(loc) }
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // serviceBound stays true, so onStop still unbinds.
        locationService = null
    }

    override fun onStart() {
        super.onStart()
        Logger.log(tag, "onStart")
        state = STATE_STARTED
        val intent = Intent(this, QUpService::class.java)
        // Binds on every start. bindService's result decides whether onStop must unbind.
        serviceBound = bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        Logger.log(tag, "onStop")
        // serviceBound becomes true once bindService succeeds, and the flag stops unbindService
        // being called twice, which would throw.
        if (serviceBound) {
            serviceBound = false
            unbindService(this)
        }
        state = STATE_STOPPED
    }

    fun cancelAllNotifications() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        nm?.cancelAll()
    }

    /**
     * Only a notification posted with the tag "direct_tag" and the id bookId.hashCode() is
     * removed.
     */
    fun cancelNotification(bookId: String) {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        nm?.cancel("direct_tag", bookId.hashCode())
    }

    protected fun hideLoading() {
        dismissProgress()
    }

    override fun setTitle(title: CharSequence) {
        // The header and the activity title both receive the same formatted text.
        val formatted = TitleFormatter.format(title.toString())
        this.header?.setTitle(formatted)
        // The activity keeps the title too: its onPostCreate hands its own title to the action bar,
        // which is the header's toolbar, over the one set here.
        super.setTitle(formatted)
    }

    fun showKeyboard(view: View) {
        // The task runs about 100 ms later and shows the keyboard only if the view accepts focus.
        view.postDelayed(ShowKeyboardTask(view), 100)
    }

    fun requestLocation(location: (Location) -> Unit) {
        // With the service bound, the request goes straight to it, and a null result shows a
        // toast.
        if (locationService != null) {
            locationService?.requestSingleLocation { loc ->
                if (loc != null) {
                    location.invoke(loc)
                } else {
                    showToast(R.string.location_cannot_determined, true)
                }
            }
        } else {
            // Any earlier binding is dropped, the callback is queued, and a fresh binding is made.
            // onServiceConnected later replays the queue.
            if (serviceBound) {
                unbindService(this)
            }
            pendingLocationCallbacks.add(location)
            val intent = Intent(this, QUpService::class.java)
            serviceBound = bindService(intent, this, Context.BIND_AUTO_CREATE)
        }
    }

    private inner class ShowKeyboardTask(private val view: View) : Runnable {
        override fun run() {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view.requestFocus()) {
                imm.showSoftInput(view, 0)
            }
        }
    }

    private fun hasBlockingFragment(): Boolean {
        // true as soon as any BaseFragment reports that loading is enabled. Other fragments are
        // ignored.
        for (f in supportFragmentManager.fragments) {
            if (f is BaseFragment<*>) {
                if (f.isLoadingEnabled()) {
                    return true
                }
            }
        }
        return false
    }

    private fun showServerMessage(anyThingResponse: ServerMessage?) {
        // A null message shows nothing. A null or empty text falls back to the duplicated-account
        // string.
        if (anyThingResponse != null) {
            val view = layoutInflater.inflate(R.layout.dialog_inform, null)
            val dialogView = DialogFactory.createBuilder(this)
            dialogView.setView(view)
            // Not cancelable, so the OK button is the only way out, and it ends the session.
            dialogView.setCancelable(false)
            val tvMsg = view.findViewById<TextView>(R.id.tv_content_mess)
            val btnOK = view.findViewById<Button>(R.id.btnOK)
            val strContent = anyThingResponse.msg
            tvMsg.text =
                if (strContent != null && strContent.isNotEmpty()) strContent else getString(R.string.duplicated_account)
            val dialog = dialogView.show()
            btnOK.addOnClick {
                dialog.cancel()
                cancelAllNotifications()
                stopService(Intent(this, QUpService::class.java))
                // Sign-in receives the message, and finishAffinity then closes the rest of the
                // task.
                val intent = SignInActivity.newIntent(this, anyThingResponse)
                startActivity(intent)
                finishAffinity()
            }
        }
    }

    /**
     * A separate subscriber object lets the socket handler be registered only on some screens
     * while the activity itself stays registered.
     */
    private val busSubscriber = object {
        @Subscribe
        fun onBusEvent(event: SocketEvent) {
            handleBusEvent(event)
        }
    }

    private val providersReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The launcher ignores provider changes.
            if (this@AppActivity2 is LauncherActivity) {
                return
            }
            // The receiver debounces provider changes: each broadcast cancels the pending check
            // and restarts a one-second timer. Broadcasts at 0 ms and 400 ms therefore give a
            // single check at 1400 ms.
            timerDispose?.let { if (!it.isDisposed) it.dispose() }
            val activity = this@AppActivity2
            timerDispose =
                Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // The empty error handler ignores timer failures.
                    LocationUtils.checkPlayServices(activity, GO_TO_SETTING, presenter!!.getPendingCount()) {}
                }) { }
        }
    }

    private val connectivityReceiver: BroadcastReceiver = ConnectivityReceiver()

    private val localeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (this@AppActivity2 is LauncherActivity) return
            // Only the language part of the default locale is pushed.
            val l = Locale.getDefault().language
            // Rebuilds the view model if this arrives after onDestroy cleared it.
            val p = presenter ?: createPresenter().also { presenter = it }
            p.pushLanguage(l)
        }
    }

    /**
     * Started by the location event and by a permission denial. The warning extra chooses between
     * the settings dialog and the mock location dialog.
     */
    class MockLocationActivity : AppCompatActivity() {
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            handleIntent(intent)
        }

        private fun handleIntent(intent: Intent) {
            // The extra defaults to false, which shows the mock location dialog.
            if (intent.getBooleanExtra("warning", false)) {
                val view = layoutInflater.inflate(R.layout.dialog_inform, null)

                val dialogView = DialogFactory.createBuilder(this@MockLocationActivity)
                dialogView.setView(view)
                dialogView.setCancelable(false)
                val messageServer = view.findViewById<TextView>(R.id.tv_content_mess)
                val btnOK = view.findViewById<Button>(R.id.btnOK)
                messageServer.setText(R.string.requesting_location_access_rationale)
                val dialog = dialogView.show()
                btnOK.addOnClick {
                    dialog.cancel()
                    try {
                        // "package:" plus the package name opens this app's details page in system
                        // settings. A failure to open it is ignored, and the screen finishes
                        // either way.
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + packageName)
                            )
                        )
                    } catch (_: Throwable) {
                    }

                    finish()
                }
                // The button text is changed after the dialog is shown; it is the same view, so
                // the new text still appears.
                btnOK.setText(R.string.go_setting)
            } else {
                val fragment = MockLocationDialog.newInstance(true)
                fragment.show(supportFragmentManager, "mockLocation")
            }
        }
    }

}
