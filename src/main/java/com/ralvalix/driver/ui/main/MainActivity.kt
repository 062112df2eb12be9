/*
 * Hosts the driver's main screen: a four-page pager of trips, home, report and more, switched only
 * through a custom bottom bar, plus a WebView shown on demand. Launch and push intents are routed
 * either to BooksActivity, which finishes this activity, or to a tab and HomeFragment action. Otto
 * bus events refresh the trips badge, the inbox badge and the centre status button, and the badge
 * refreshes wait on queueChanging, which becomes true only once the bar has been built. The
 * WebView's file chooser is answered through fileCallback, shared by the picker dialog, the
 * permission and activity results, onResume and a 30-second timeout. RxJava timers drive the
 * intercity polling, banner reloads and that timeout, and each is disposed before it is restarted.
 */
package com.ralvalix.driver.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.squareup.otto.Subscribe
import com.woma.driver.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.main_act.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import org.json.JSONException
import unnamed.BadgeRefreshEvent
import unnamed.Banner
import unnamed.BannerDialog
import unnamed.BaseFragment
import unnamed.BookEvent
import unnamed.ChatEvent
import unnamed.CompleteProfileEvent
import unnamed.DeviceUtil
import unnamed.getBannerSetting
import unnamed.DriverStatusEvent
import unnamed.DriverStatusResponse
import unnamed.FinishMainEvent
import unnamed.ForceQueueModel
import unnamed.InboxStatus
import unnamed.Trip
import unnamed.HomeFragment
import unnamed.MainViewModel
import unnamed.MoreFragment
import unnamed.QueueAction
import unnamed.QueueKickModel
import unnamed.NewInboxEvent
import unnamed.NotificationDeletedEvent
import unnamed.ReportFragment
import unnamed.FleetInfo
import unnamed.SocketEvent
import unnamed.TabPagerBase
import unnamed.TripsFragment
import unnamed.TripRemovedEvent
import unnamed.TripUpdatedEvent
import unnamed.VerificationEvent
import unnamed.addOnClick
import unnamed.createDialog
import unnamed.gone
import unnamed.loadImageUrl
import unnamed.rotation
import unnamed.showMessageConfirm
import unnamed.showToast
import unnamed.visibility
import com.luseen.spacenavigation.SpaceItem
import com.luseen.spacenavigation.SpaceOnClickListener
import androidx.core.app.ActivityCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.reactivex.schedulers.Schedulers
import androidx.core.content.ContextCompat
import io.reactivex.functions.Consumer
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class MainActivity : AppActivity2<MainViewModel>() {

    override val viewModelClass: Class<MainViewModel> = MainViewModel::class.java

    override val layoutId: Int = R.layout.main_act

    /**
     * Set to true only inside setupBottomNavigation's init callback. Until then the trip, book and
     * chat events skip refreshBadgeCount, and updateInboxBadge leaves the bar's own badge alone.
     */
    private var queueChanging: Boolean = false
    /**
     * Five-minute intercity poll. onResume starts it and onPause disposes it, so it runs only
     * while the activity is in the foreground.
     */
    private var intercityTimer: Disposable? = null
    /**
     * loadImage disposes whatever this holds before it handles the next banner.
     */
    var imageTimer: Disposable? = null
    /**
     * One-shot timer from startBannerTimerTask that reloads the HOME banners. It is disposed
     * before it is replaced.
     */
    private var bannerTimer: Disposable? = null
    /**
     * The banner pop-up currently shown. onResume reloads banners only when this is null or its
     * dialog is not showing, and it is dismissed before the state is saved.
     */
    var bannerDialog: BannerDialog? = null
    /**
     * The WebView's pending chooser callback. Every path that ends a pick answers it with a Uri
     * array, an empty array or null and then clears it, so the page is not left waiting.
     */
    var fileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Saved from onShowFileChooser. Its acceptTypes become the MIME filter for the gallery picker.
     */
    private var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Tells onResume whether the return came from a flow that still owns fileCallback. For
     * example, if the gallery pick is cancelled, this stays false and the callback is still set,
     * so onResume answers it with an empty array. A successful pick sets it to true, and the
     * upload then answers instead.
     */
    private var returnedFromChooser: Boolean = false
    /**
     * 30-second upload timeout from startImageTimeout.
     */
    private var imageTimeout: Disposable? = null
    /**
     * The gallery upload coroutine, kept so the timeout can cancel it.
     */
    private var uploadJob: Job? = null
    /**
     * Index of the banner last shown. It starts at -1, so the first nextImage shows index 0.
     */
    var currentTabIndex: Int = -1

    /**
     * Output file the camera app writes to. Request code 3 returns it to the WebView.
     */
    private var cameraUri: Uri? = null
    /**
     * The permissions openImageSource requested with code 103. onRequestPermissionsResult checks
     * the grant against this list.
     */
    private var pendingPermissions: ArrayList<String>? = null
    /**
     * The image source (3 for camera, 5 for gallery) to reopen once the permissions are granted.
     * It is reset to -1 after use.
     */
    private var pendingTabIndex: Int = 0

    /**
     * updateInboxBadge shows this view only for a positive unread count and adds it to
     * badgeContainer when it is not already a child.
     */
    private var unreadBadgeView: View? = null
    private var badgeContainer: BottomNavigationItemView? = null

    private var webOrigin: String? = null

    companion object Launcher {
        /**
         * Set to true when FaceMaskActivity is started from checkFaceMask. While it is true, a
         * socket reconnect asks the server again.
         */
        @JvmField
        var faceMaskOpen = false

        /**
         * NEW_TASK with CLEAR_TOP removes any activities above an existing MainActivity in its
         * task. isPaidCash is added only when non-null, and onCreate skips the face-mask check
         * whenever that extra is present.
         */
        fun createIntent(context: Context, isPaidCash: Boolean? = null): Intent {
            val intent = Intent(context, MainActivity::class.java)

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            isPaidCash?.let { intent.putExtra("isPaidCash", isPaidCash) }

            return intent
        }

        /**
         * onNewIntent reads this model, passes it to HomeFragment.onJoinQueueResult and cancels
         * the notification tagged direct_tag with the model's hashCode as id.
         */
        fun createForceQueueIntent(context: Context, model: ForceQueueModel): Intent {
            val intent = Intent(context, MainActivity::class.java)

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("modelForceEnterQueue", model)

            return intent
        }

        /**
         * onNewIntent passes this model to HomeFragment.onKickOutEvent and cancels its direct_tag
         * notification by the model's hashCode.
         */
        fun createKickoutIntent(context: Context, model: QueueKickModel): Intent {
            val intent = Intent(context, MainActivity::class.java)

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("KickoutQueue", model)

            return intent
        }

        /**
         * onNewIntent reads the action: 1 joins the model's queue and 2 applies an operation
         * status change. The notification id is the hashCode of the inner model, not of the
         * QueueAction.
         */
        fun createEnterQueueIntent(context: Context, model: QueueAction): Intent {
            val intent = Intent(context, MainActivity::class.java)

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("EnterQueueIntentModel", model)

            return intent
        }

        fun setFaceMaskOpenFlag(flag: Boolean) {
            faceMaskOpen = flag
        }
    }

    /**
     * Adds the remaining and total trip counts. For example, 2 + 1 puts a badge of 3 on the trips
     * item, while 0 hides both the badge and the dot in TripsFragment.
     */
    fun refreshBadgeCount() {
        val count = presenter!!.getRemainingTrips() + presenter!!.getTotalTrips()

        if (count > 0) {
            showBadgeCount(count)
        } else {
            hideBadge()
        }
    }

    /**
     * Disposing first keeps a single interval alive. The period is 5 × 60 × 1000 = 300000 ms, and
     * interval emits only after the first full period, so the immediate check is the separate call
     * in onCreate. Errors are swallowed.
     */
    fun startIntercityPolling() {
        Log.d("getDataCheckIntercity", "Resume")
        stopIntercityPolling()
        intercityTimer =
            Observable.interval(
                5 * 60 * 1000.toLong(),
                TimeUnit.MILLISECONDS
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer<Long> {
                    presenter!!.checkIntercityInMain()
                },
                Consumer<Throwable> { }
            )
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        startServiceNotRunning()
        // Local notifications held by the repository are scheduled again each time the activity is
        // created.
        presenter!!.repository.notifications?.let { unnamed.PushMessageHandler.scheduleAllLocalNotifications(this, it) }

        // When the launch intent leads to BooksActivity, this activity has already finished, so
        // nothing below runs: no pager, bar, observers or permission prompts.
        if (handleLaunchIntent(intent)) {
            return
        }

        // Swiping is off, so pages change only through the bar, intents and back handling.
        viewPager.setAllowSwipe(false)
        viewPager.adapter = TabPagerAdapter(supportFragmentManager)
        // With a limit of 4 and only four pages, every page stays attached once created, so
        // findFragment can reach a page that is not on screen.
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Keeps the drb1 to drb4 buttons in step with the page, whichever way it was
                // changed. Indexes above 3 do nothing.
                override fun onPageSelected(index: Int) {
                    when {
                        index == 0 -> drb1.isChecked = true
                        index == 1 -> drb2.isChecked = true
                        index == 2 -> drb3.isChecked = true
                        index == 3 -> drb4.isChecked = true
                    }
                }
            }
        )

        // The saved bundle is passed on so the bar can restore its own state.
        runDelayed { setupBottomNavigation(bundle) }

        // Each non-empty banner list advances to the next banner. The current vehicle name is used
        // as the prefix of the image URL.
        presenter!!.getBannersLive().observe(this) { banners ->
            if (banners != null && banners.isNotEmpty()) {
                nextImage(banners, presenter!!.getCurrentVehicleName())
            }
        }

        // Any emission of the pending-notice flag, whatever its value, builds the WebView and
        // loads the account page.
        presenter!!.getPendingNoticeFlag().observe(this) {
            initWebView()
        }

        // The observed inbox status updates the unread badges.
        presenter!!.observeRating().observe(this) {
            it?.let(::updateInbox)
        }
        handleNewIntentEvent(intent)

        // Only the calendar permissions still denied are requested, with code 102. That code falls
        // through to super in onRequestPermissionsResult.
        val perms = arrayListOf<String>()
        if (DeviceUtil.isPermissionDenied(
                this,
                "android.permission.WRITE_CALENDAR"
            )
        ) {
            perms.add("android.permission.WRITE_CALENDAR")
        }
        if (DeviceUtil.isPermissionDenied(
                this,
                "android.permission.READ_CALENDAR"
            )
        ) {
            perms.add("android.permission.READ_CALENDAR")
        }
        if (perms.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, perms.toTypedArray(), 102)
        }

        checkSystemPermissions()

        // On API 23 and above, the app asks to be exempt from battery optimisation whenever it is
        // not already. Any failure to open that screen is ignored.
        if (Build.VERSION.SDK_INT >= 23) {
            val pm = getSystemService("power") as PowerManager
            val pkg = packageName
            if (!pm.isIgnoringBatteryOptimizations(pkg)) {
                try {
                    val intent = Intent()
                    intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                    intent.data = Uri.parse("package:$pkg")
                    startActivity(intent)
                } catch (ignored: Throwable) {
                }
            }
        }

        // One immediate intercity check, because the poll's first tick comes only after five
        // minutes.
        presenter!!.checkIntercityInMain()

        if (intent != null && !intent.hasExtra("isPaidCash")) {
            checkFaceMaskFromServer()
        }

        // A logged-in driver whose car-hailing status is false goes to the password screen when
        // auto-accept is true and otherwise sees the welcome dialog. A null status does neither.
        if (presenter!!.isLoggedIn()) {
            if (presenter!!.getCarHailingStatus() == false) {
                if (presenter!!.isAutoAccept() == true) {
                    startActivity(ChangePasswordActivity.newIntent(this, true))
                } else {
                    showWelcomeDialog()
                }
            }
        }

        // The language is pushed when it differs, ignoring case, from the value getDeviceToken
        // returns, with null treated as empty.
        val deviceToken = presenter!!.getDeviceToken() ?: ""
        val language = Locale.getDefault().language

        if (language.lowercase(Locale.US) != deviceToken.lowercase(Locale.US)) {
            presenter!!.pushLanguage(language)
        }
    }

    /**
     * Only an explicit false car-hailing status stops the check, so null continues. A null
     * location ends it quietly, and each nearby-fares result goes to checkFaceMask.
     */
    fun checkFaceMaskFromServer() {
        if (presenter!!.getCarHailingStatus() == false) return

        requestLocation {
            if (it == null) return@requestLocation
            presenter?.observeNearbyFares(it)?.observe(this) { result ->
                checkFaceMask(result)
            }
        }
    }

    /**
     * FaceMaskActivity opens only when the server marks needToVerify.openApp and the presenter
     * agrees to show it. A null result or a null needToVerify does nothing.
     */
    fun checkFaceMask(result: FleetInfo.FaceMaskAuth?) {
        if (result?.needToVerify != null && result.needToVerify!!.openApp) {
            if (presenter!!.shouldShowFaceMask()) {
                faceMaskOpen = true
                startActivity(Intent(this, FaceMaskActivity::class.java))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        stopIntercityPolling()
    }

    /**
     * Runs after onActivityResult when the activity returns from a picker. The camera result has
     * already cleared fileCallback by then, and a successful gallery pick has set
     * returnedFromChooser, so only an abandoned pick is answered here with an empty array.
     */
    override fun onResume() {
        if (!returnedFromChooser && fileCallback != null) {
            fileCallback!!.onReceiveValue(arrayOf())
            fileCallback = null
        }
        returnedFromChooser = false

        val pager = viewPager
        // On the map tab (page 1 for "map" vehicles, otherwise page 0), HomeFragment's location
        // updates restart 200 ms later.
        if (pager != null && pager.currentItem == getMapTabFlag()) {
            pager.postDelayed({ (findFragment(1) as? HomeFragment)?.startLocationUpdates() }, 200)

            if (bannerDialog == null || bannerDialog?.dialog?.isShowing == false)
                presenter!!.loadBanners(Banner.BannerType.HOME)
        }

        // Restarted on every resume, and onPause disposes it again.
        startIntercityPolling()
        super.onResume()
    }

    /**
     * Returns 1 when the vehicle type is exactly "map" and 0 for any other value, including null.
     */
    fun getMapTabFlag(): Int {
        return if (presenter!!.getVehicleType() == "map") 1 else 0
    }

    /**
     * The banner dialog is dismissed before the state is saved, and any exception from the dismiss
     * is ignored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            bannerDialog?.dismiss()
        } catch (ignored: Throwable) {
        }
        super.onSaveInstanceState(outState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // The same redirect check as in onCreate. A redirect finishes the activity, so no tab or
        // queue action follows.
        if (handleLaunchIntent(intent)) {
            return
        }
        handleNewIntentEvent(intent)
        // Brings the screen up, and over the lock screen, for notification-driven intents.
        wakeScreen()
        val enterQueueModel = intent?.getSerializableExtra("EnterQueueIntentModel") as? QueueAction
        if (enterQueueModel != null) {
            selectRideTab()
            // Both actions need HomeFragment at page 1. Any other action value only switches the
            // tab and cancels the notification.
            if (enterQueueModel.action == 1) (findFragment(1) as? HomeFragment)?.joinQueue(enterQueueModel.model.queueId)
            if (enterQueueModel.action == 2) (findFragment(1) as? HomeFragment)?.onOperationStatusChange(enterQueueModel.model)
            val notificationManager = getSystemService("notification") as NotificationManager
            notificationManager.cancel("direct_tag", enterQueueModel.model.hashCode())
        }

        val forceQueueModel = intent?.getSerializableExtra("modelForceEnterQueue") as? ForceQueueModel
        if (forceQueueModel != null) {
            selectRideTab()
            (findFragment(1) as? HomeFragment)?.onJoinQueueResult(forceQueueModel)
            val notificationManager = getSystemService("notification") as NotificationManager
            notificationManager.cancel("direct_tag", forceQueueModel.hashCode())
        }

        val kickoutModel = intent?.getSerializableExtra("KickoutQueue") as? QueueKickModel
        if (kickoutModel != null) {
            selectRideTab()
            (findFragment(1) as? HomeFragment)?.onKickOutEvent(kickoutModel)
            val notificationManager = getSystemService("notification") as NotificationManager
            notificationManager.cancel("direct_tag", kickoutModel.hashCode())
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Code 103 comes only from openImageSource, which fills pendingPermissions before it asks.
        // Setting the flag stops onResume from answering the chooser when the permission dialog
        // closes, and a full grant reopens the stored source.
        if (requestCode == 103) {
            returnedFromChooser = true
            if (DeviceUtil.areAllPermissionsGranted(
                    arrayOf(*permissions), grantResults,
                    pendingPermissions!!.toTypedArray()
                )
            ) openImageSource(pendingTabIndex.also { pendingTabIndex = -1 })
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /** FileUploadCoroutine ends the upload's loading indicator through this. */
    fun hideUploadLoading() = hideLoading()

    /**
     * Lets onBackPressed call the fragment's own back handling.
     */
    private fun BaseFragment<*>.handleBackPressed(): Boolean = onBackPressed()

    private fun runDelayed(action: () -> Unit) = schedule(action)

    /** MIUI keeps background start and pop-up permissions off until the user turns them on in the app's settings. */
    private fun DeviceUtil.isPermissionSettingRequired(): Boolean = isMiui()

    /**
     * The current page handles back first. Next comes hasBlockingFragment, which uses the WebView
     * history or returns to page 0, and only then the default finish.
     */
    override fun onBackPressed() {
        val fragment = getCurrentFragment()
        if (fragment != null && fragment.handleBackPressed()) {
            return
        }
        if (hasBlockingFragment()) {
            return
        }

        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        when (requestCode) {
            // Camera: a RESULT_OK with a known output Uri answers with that Uri. Anything else
            // answers null. Both outcomes clear the callback.
            3 -> {
                if (resultCode == Activity.RESULT_OK && cameraUri != null) {
                    fileCallback?.onReceiveValue(arrayOf(cameraUri!!))
                } else {
                    fileCallback?.onReceiveValue(null)
                }
                fileCallback = null
            }

            5 -> {
                // Gallery: with no pending callback or no returned intent, nothing is done here. A
                // non-OK result leaves the callback for onResume to answer with an empty array.
                if (fileCallback == null || intent == null) return
                if (resultCode == Activity.RESULT_OK) {
                    returnedFromChooser = true
                    val data = intent.data
                    if (data != null) {
                        showConnected()
                        // Crops the picked image and answers the WebView's file callback.
                        uploadJob = lifecycleScope.launch(Dispatchers.IO) {
                            fileUploadCoroutine(this@MainActivity, data, Ref.ObjectRef())
                        }
                    }
                }
            }

            // Back from a settings screen opened by checkSystemPermissions, the checks run again,
            // so a dialog reappears while its condition still holds.
            5469 -> checkSystemPermissions()
        }
    }

    /**
     * Returns null when the adapter is not a TabPagerAdapter or the page is not a BaseFragment.
     */
    fun getCurrentFragment(): BaseFragment<*>? {
        val adapter = viewPager.adapter
        var fragment: Fragment? = null
        if (adapter is TabPagerAdapter) fragment =
            adapter.getFragment(viewPager.currentItem)
        return fragment as? BaseFragment<*>
    }

    /**
     * Decides whether the launch belongs to BooksActivity. With an active trip, the bookings are
     * looked up by its id and status; without one, the reservations are used. Returns true only
     * after starting BooksActivity and finishing this activity.
     */
    fun handleLaunchIntent(intent: Intent?): Boolean {
        val bookEvent = intent?.getSerializableExtra("event") as? BookEvent
        val pres      = presenter!!
        val trip         = pres.getActiveTrip()

        val bookings = if (trip != null) {
            pres.getBookingsByStatus(trip.tripId, trip.tripStatus)
        } else {
            pres.getReservations()
        }

        when {
            bookings.isNotEmpty() -> {
                // The first cancelled booking wins. For example, in [A with canceled 0, B with
                // canceled 1], B is opened. Without any cancelled booking, the first is opened.
                val cancelled = bookings.firstOrNull { it.canceled == 1 }
                val booking   = cancelled ?: bookings.first()

                val launchIntent = BooksActivity.Launcher.newIntent(this, booking.bookId!!, bookEvent)
                startActivity(launchIntent)
                finish()
                return true
            }

            // With no bookings, a trip that is not STARTED or IN_TRANSIT still opens BooksActivity
            // by trip id.
            trip != null && trip.tripStatus !in listOf(Trip.TripStatus.STARTED, Trip.TripStatus.IN_TRANSIT) -> {
                val launchIntent = BooksActivity.Launcher.newIntent(this, trip.tripId!!, bookEvent)
                startActivity(launchIntent)
                finish()
                return true
            }

            bookEvent != null -> {
                val book = bookEvent.book
                when {
                    // Only a status of -1 with a non-empty message shows the non-cancellable
                    // notice. The method still returns false, so the caller goes on setting up the
                    // screen.
                    book.updateStatus == -1 && book.msg.isNotEmpty() -> {
                        val view     = layoutInflater.inflate(R.layout.dialog_inform, null)
                        val tvMsg    = view.findViewById<TextView>(R.id.tv_content_mess)
                        val btnOK    = view.findViewById<Button>(R.id.btnOK)
                        tvMsg.text   = book.msg
                        val builder  = AlertDialog.Builder(this).setView(view).setCancelable(false)
                        val dialog   = builder.show()
                        btnOK.addOnClick { dialog.cancel() }
                    }
                }
            }
        }
        return false
    }

    /**
     * Acts only while the screen is off. The flags turn it on, dismiss the keyguard and show the
     * window over the lock screen.
     */
    fun wakeScreen() {
        val pm = getSystemService("power") as? PowerManager
        if (pm != null && !pm.isScreenOn) {
            window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
                addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
                addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            }
        }
    }

    fun selectRideTab() {
        viewPager.setCurrentItem(1, false)
    }

    /**
     * Like getCurrentFragment, but for a given page. Returns null when that page is not a
     * BaseFragment.
     */
    fun findFragment(index: Int): BaseFragment<*>? {
        val adapter = viewPager.adapter
        var fragment: Fragment? = null
        if (adapter is TabPagerAdapter) {
            fragment = adapter.getFragment(index)
        }
        return fragment as? BaseFragment<*>
    }

    @SuppressLint("InflateParams")
    fun checkSystemPermissions() {
        if (DeviceUtil.isPermissionSettingRequired()) {
            if (presenter!!.hasPendingTrip()) {
                val viewDialog = layoutInflater.inflate(R.layout.dialog_inform, null)
                val htmlPosBuilder = AlertDialog.Builder(this)
                    .setView(viewDialog)
                    .setCancelable(false)
                val tvContentMess = viewDialog.findViewById<TextView>(R.id.tv_content_mess)
                val btnOK = viewDialog.findViewById<Button>(R.id.btnOK)

                tvContentMess.setText(R.string.setting_permission_require)
                val dialog = htmlPosBuilder.show()

                btnOK.addOnClick {
                    dialog.cancel()
                    val i = Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:$packageName")
                    )
                    runCatching {
                        startActivityForResult(i, 5469)
                    }
                }

                btnOK.setText(R.string.go_setting)
            }
        }

        if (Build.MANUFACTURER.equals("oppo", ignoreCase = true)) {
            if (presenter!!.isAutoOffline()) {
                val viewDialog = layoutInflater.inflate(R.layout.dialog_inform, null)
                val htmlPosBuilder = AlertDialog.Builder(this)
                    .setView(viewDialog)
                    .setCancelable(false)
                val tvContentMess = viewDialog.findViewById<TextView>(R.id.tv_content_mess)
                val btnOK = viewDialog.findViewById<Button>(R.id.btnOK)

                tvContentMess.setText(R.string.require_running_background)
                val dialog = htmlPosBuilder.show()

                btnOK.addOnClick {
                    dialog.cancel()
                    val i = Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:$packageName")
                    )
                    runCatching {
                        startActivityForResult(i, 5469)
                    }
                }

                btnOK.setText(R.string.go_setting)
            }
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                val viewDialog = layoutInflater.inflate(R.layout.dialog_inform, null)
                val htmlPosBuilder = AlertDialog.Builder(this)
                    .setView(viewDialog)
                    .setCancelable(false)
                val tvContentMess = viewDialog.findViewById<TextView>(R.id.tv_content_mess)
                val btnOK = viewDialog.findViewById<Button>(R.id.btnOK)

                tvContentMess.setText(R.string.confirm_setting_system_alert)
                val dialog = htmlPosBuilder.show()

                btnOK.addOnClick {
                    dialog.cancel()
                    val i = Intent(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:$packageName")
                    )
                    runCatching {
                        startActivityForResult(i, 5469)
                    }
                }

                btnOK.setText(R.string.go_setting)
            }
        }
    }

    //show welcome dialog (not complete profile)
    @SuppressLint("InflateParams")
    fun showWelcomeDialog() {
        // The first name is used, then the last name, then an empty string.
        var name = presenter!!.getUserLoginInfo()?.firstName
            ?: presenter!!.getUserLoginInfo()?.lastName ?: ""
        val viewDialog = layoutInflater.inflate(R.layout.dialog_inform, null)
        val tvContentMess = viewDialog.findViewById<TextView>(R.id.tv_content_mess)
        val btnOK = viewDialog.findViewById<Button>(R.id.btnOK)
        val builder = AlertDialog.Builder(this)
            .setView(viewDialog)
            .setCancelable(false)

        tvContentMess.text = getString(R.string.welcome_and_complete_profile, name)
        val dialog = builder.show()

        btnOK.addOnClick {
            dialog.cancel()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun initWebView() {
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        mWebView?.let { it.visibility() }
        mWebView.settings.useWideViewPort = true
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.allowFileAccess = true
        mWebView.settings.allowContentAccess = true
        mWebView.settings.domStorageEnabled = true
        // Pages loaded from file URLs cannot read other files. Content access stays on.
        mWebView.settings.allowFileAccessFromFileURLs = false
        mWebView.webViewClient = MainWebViewClient()

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams,
            ): Boolean {
                // A new chooser answers any earlier callback with null before replacing it.
                // Returning true tells the WebView that the app will answer.
                returnedFromChooser = false
                if (fileCallback != null) {
                    fileCallback?.onReceiveValue(null)
                    fileCallback = null
                }
                fileCallback = filePathCallback
                this@MainActivity.fileChooserParams = fileChooserParams
                showAvatarDialog()
                return true
            }
        }

        // Pages call this object as JSBridge. Its calls are filtered by webOrigin.
        mWebView.addJavascriptInterface(JsBridge(), "JSBridge")

        val accountUrl = presenter!!.getSocketUrl()
        // The origin is recorded before the load, so bridge calls can be matched against it from
        // the first page on.
        webOrigin = originOf(accountUrl)

        mWebView.loadUrl(accountUrl)
    }

    /**
     * Keeps the scheme and the authority (the host with any user info and port), lowercases both
     * and joins them with "://", dropping the path, query and fragment. Returns null when the URL,
     * its scheme or its authority is missing, for example for a bare relative path.
     */
    private fun originOf(url: String?): String? {
        val uri = url?.let { Uri.parse(it) } ?: return null
        val scheme = uri.scheme ?: return null
        val authority = uri.authority ?: return null
        return scheme.lowercase(Locale.US) + "://" + authority.lowercase(Locale.US)
    }

    @SuppressLint("InflateParams")
    fun showAvatarDialog() {
        val viewDialog = layoutInflater.inflate(R.layout.more_profile_avatar_dialog, null)
        val dialog = createDialog()

        val tvTakePhoto = viewDialog.findViewById<Button>(R.id.btnTakePhoto)
        val tvSelectPhoto = viewDialog.findViewById<Button>(R.id.btnLibrary)
        val tvCancel = viewDialog.findViewById<Button>(R.id.btnCancel)

        dialog.setCancelable(false)

        tvTakePhoto.addOnClick {
            dialog.cancel()
            openImageSource(3)
        }

        tvSelectPhoto.addOnClick {
            dialog.cancel()
            openImageSource(5)
        }

        tvCancel.addOnClick {
            dialog.cancel()
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }

        dialog.setContentView(viewDialog)
        dialog.show()
    }

    //open camera or open chooser
    fun openImageSource(requestCode: Int) {
        // CAMERA and WRITE_EXTERNAL_STORAGE are checked for both sources. Any that are denied are
        // requested with code 103, and this method runs again with the saved source once they are
        // granted.
        pendingPermissions = arrayListOf()
        if (DeviceUtil.isPermissionDenied(
                this,
                "android.permission.CAMERA"
            )
        ) pendingPermissions!!.add("android.permission.CAMERA")
        if (DeviceUtil.isPermissionDenied(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        ) pendingPermissions!!.add("android.permission.WRITE_EXTERNAL_STORAGE")

        if (pendingPermissions!!.isNotEmpty()) {
            val perms = pendingPermissions!!.toTypedArray()
            ActivityCompat.requestPermissions(this, perms, 103)
            pendingTabIndex = requestCode
            return
        }

        val intent = Intent()

        when (requestCode) {
            3 -> {
                try {
                    // Any failure to create the file is ignored, and cameraUri keeps its earlier
                    // value.
                    cameraUri = CropActivity.helper.getUriForFile(this, null)
                } catch (ignored: Throwable) {
                }
                // Lets the camera app write into the provided Uri.
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
            }
            5 -> {
                intent.action = Intent.ACTION_GET_CONTENT
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                // The base type accepts everything. EXTRA_MIME_TYPES narrows it only when the
                // page's accept types map to at least one known MIME type.
                val mimeTypes = getMimeTypes(fileChooserParams?.acceptTypes ?: emptyArray())
                if (mimeTypes.isNotEmpty()) intent.putExtra(
                    Intent.EXTRA_MIME_TYPES,
                    mimeTypes.toTypedArray()
                )
            }
        }

        // With no app to handle the intent, the chooser is answered with null at once.
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
    }

    /**
     * Restarting disposes any earlier timer first. After 30 seconds, the callback is answered with
     * null, a running upload is cancelled and an error toast is shown.
     */
    fun startImageTimeout() {
        stopImageTimeoutTimer()
        imageTimeout =
            Observable.timer(30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    fileCallback?.onReceiveValue(null)
                    fileCallback = null

                    val uploadJob = uploadJob
                    if (uploadJob != null && uploadJob.isActive) {
                        runCatching {
                            uploadJob.cancel()
                        }
                    }

                    showToast(R.string.error_update_image_instruction, true)
                }, Consumer<Throwable> { })
    }

    fun stopImageTimeoutTimer() {
        imageTimeout?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    fun stopIntercityPolling() {
        intercityTimer?.let {
            if (!it.isDisposed) {
                it.dispose()
                Log.d("getDataCheckIntercity", "Stopped")
            }
        }
    }

    /**
     * One comma-joined entry is split first. For example, [".jpg, image/png"] becomes ".jpg",
     * mapped by extension to image/jpeg, and "image/png", kept because MimeTypeMap knows it.
     * Duplicates and types MimeTypeMap does not know are dropped, and an empty input gives an
     * empty list.
     */
    fun getMimeTypes(acceptTypes: Array<String>): List<String> {
        val arrayList = ArrayList<String>()

        val typeArray = if (acceptTypes.size == 1 && acceptTypes[0].contains(",")) {
            acceptTypes[0].split(",")
        } else {
            acceptTypes.toList()
        }
        val mimeTypeMap = MimeTypeMap.getSingleton()
        typeArray.forEach {
            // Trims spaces and control characters, which are all chars at or below ' '.
            val trimmed = it.trim { c -> c <= ' ' }
            if (trimmed.startsWith(".")) {
                val substring = trimmed.substring(1)
                mimeTypeMap.getMimeTypeFromExtension(substring)
                    ?.takeIf { mime -> !arrayList.contains(mime) }?.run(arrayList::add)
            } else if (mimeTypeMap.getExtensionFromMimeType(trimmed) != null && !arrayList.contains(trimmed)) {
                arrayList.add(trimmed)
            }
        }

        return arrayList
    }

    fun handleIntentActions(intent: Intent?) {
        // A campaign is tracked only for intents from a notification with a non-empty campaignId.
        // The extra is then removed, because this method can run twice for the same intent, from
        // handleNewIntentEvent and from setupBottomNavigation.
        val isFromPush = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        if (isFromPush && !campaignId.isNullOrEmpty()) {
            presenter?.callApiTrackNotify(campaignId)
            intent?.removeExtra("campaignId")
        }

        // Waits 1000 ms, then moves both the bar and the pager: "map" to page 1, "job" to page 0
        // with a trips sub-tab, and "report" to page 2 with a report action.
        viewPager.postDelayed({
            val actionInMain = intent?.getStringExtra("actionInMain")
            val actionInReport = intent?.getStringExtra("actionInReport")
            val actionInJob = intent?.getStringExtra("actionInJob")

            when (actionInMain) {
                "map" -> {
                    customBottomBar?.changeCurrentItem(1)

                    viewPager.setCurrentItem(1, false)
                }

                "job" -> {
                    (findFragment(0) as? TripsFragment)?.selectTab(actionInJob)

                    customBottomBar?.changeCurrentItem(0)

                    viewPager.setCurrentItem(0, false)
                }

                "report" -> {
                    (findFragment(2) as? ReportFragment)?.handleAction(actionInReport)

                    customBottomBar?.changeCurrentItem(2)

                    viewPager.setCurrentItem(2, false)
                }

                // Any other action (or none) leaves the current tab.
                else -> Unit
            }
        }, 1000L)
    }

    /**
     * The init callback colours and rotates the centre button from the status value (1 gives green
     * at 360, anything else gives grey at 0). It then refreshes the trip badge, sets queueChanging
     * and applies the saved unread count. The four items are added in the same order as the
     * pager's pages.
     */
    fun setupBottomNavigation(bundle: Bundle?) {
        val bar = customBottomBar
        bar.initWithSaveInstanceState(bundle) {
            val fab = bar.centreButton

            fab?.let {
                if (presenter!!.getStatusValue() == 1) {
                    it.rotation(360f)
                    it.backgroundTintList = ContextCompat.getColorStateList(this, R.color.green_book)
                } else {
                    it.rotation(0f)
                    it.backgroundTintList = ContextCompat.getColorStateList(this, R.color.text_disable)
                }
                refreshBadgeCount()
                queueChanging = true
                updateInboxBadge(presenter!!.getUnreadCount()) // the unread count saved before the bar was built
            }
        }
        bar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_trips))
        bar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_navigate))
        bar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_report))
        bar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_more))

        bar.showIconOnly(true)
        bar.setCentreButtonIconColorFilterEnabled(false)

        bar.setSpaceOnClickListener(object : SpaceOnClickListener {
            override fun onCentreButtonClick(view: View) {
                // The status button works only when car hailing is true. False or null shows the
                // not-activated toast.
                if (presenter!!.getCarHailingStatus() == true) {
                    this@MainActivity.handleFabClick(view)
                } else {
                    this@MainActivity.showToast(R.string.error_account_not_activated, true)
                }
            }
            override fun onItemClick(index: Int, itemName: String) {
                when (index) {
                    // For non-"map" vehicles, page 0 counts as the map tab, as in getMapTabFlag,
                    // so location updates and home banners restart here rather than on item 1.
                    0 -> {
                        viewPager.setCurrentItem(0, false)
                        if (presenter!!.getVehicleType() != "map") {
                            (findFragment(1) as? HomeFragment)?.startLocationUpdates()
                            presenter!!.loadBanners(Banner.BannerType.HOME)
                        }
                    }

                    1 -> {
                        viewPager.setCurrentItem(1, false)
                        if (presenter!!.getVehicleType() == "map") {
                            (findFragment(1) as? HomeFragment)?.startLocationUpdates()
                            presenter!!.loadBanners(Banner.BannerType.HOME)
                        }
                    }

                    2 -> {
                        viewPager.setCurrentItem(2, false)
                        (findFragment(2) as? ReportFragment)?.handleAction(null)
                    }

                    3 -> {
                        viewPager.setCurrentItem(3, false)
                        (findFragment(3) as? MoreFragment)?.refreshUnreadBadge()
                    }
                }
            }

            override fun onItemReselected(index: Int, itemName: String) {}
        })

        bar.visibility()
        // "map" vehicles start on item 1, moved 100 ms later.
        if (presenter!!.getVehicleType() == "map") {
            viewPager.postDelayed({
                customBottomBar.changeCurrentItem(1)
            }, 100L)
        }

        showPendingBookingTooltip()
        handleIntentActions(intent)
    }

    /**
     * Status 1 means available. Going unavailable first needs a confirmation, which mentions the
     * queue and the unavailable minutes (5 when unset) only while a queue is active. Going
     * available needs no confirmation. observeStatus gets the opposite of the current state.
     */
    fun handleFabClick(viewClicked: View) {
        val status = presenter!!.getStatusValue()
        val isGoOnline = status == 1
        val startingRotation = if (isGoOnline) 0f else 360f
        viewClicked.rotation(startingRotation)

        if (isGoOnline) {
            val info = presenter!!.getCarHailingSettings()

            val unavailableMinutes = info?.timeRules?.unavailable ?: 5
            val messageX =
                if (presenter!!.isQueueActive())
                    getString(R.string.inform_leave_queue_x, unavailableMinutes.toString())
                else
                    getString(R.string.confirm_unavailable)

            showMessageConfirm(messageX) { observeStatus(!isGoOnline) }
        } else {
            observeStatus(!isGoOnline)
        }
    }

    /**
     * States 1 and 2 update the centre button, and 3 to 5 show their own toasts. Any other value
     * is ignored.
     */
    fun observeStatus(b: Boolean) {
        presenter!!.observeQueueEnabled(b).observe(this) { queueState ->
            when (queueState) {
                1, 2 -> updateCentreButton(queueState)
                3 -> showToast(R.string.error_over_shift, false)
                4 -> showToast(R.string.error_book_off, false)
                5 -> showToast(R.string.license_plate_required, false)
            }
        }
    }

    /**
     * Puts the count on the trips item (index 0) and shows the dot inside TripsFragment.
     */
    fun showBadgeCount(count: Int) {
        customBottomBar.showBadgeAtIndex(0, count, resources.getColor(R.color.badge_background_color))

        (findFragment(0) as? TripsFragment)?.showDotIndicator()
    }

    fun hideBadge() {
        // Any exception from the bar or from the fragment is ignored.
        try {
            customBottomBar.hideBadgeAtIndex(0)
            (findFragment(0) as? TripsFragment)?.hideDotIndicator()
        } catch (ignored: Exception) {
        }
    }

    /**
     * The button is reset to grey first and turns green only for state 1. Every other state shows
     * the not-available text and background.
     */
    fun updateCentreButton(queueState: Int) {
        val fab = customBottomBar.centreButton
        fab?.let {
            fab.backgroundTintList = ContextCompat.getColorStateList(this, R.color.text_disable)
            val textRes = if (queueState == 1) {
                fab.backgroundTintList = ContextCompat.getColorStateList(this, R.color.green_book)
                R.string.status_available
            } else {
                R.string.status_not_available
            }
            showStatusText(textRes, if (queueState == 1) R.drawable.bg_status_available else R.drawable.bg_status_not_availible)
        }
    }

    /**
     * Shows the status label and hides it 2000 ms later. Each call posts its own hide.
     */
    fun showStatusText(textRes: Int, bgRes: Int) {
        tv_status.setText(textRes)
        tv_status.setBackgroundResource(bgRes)
        tv_status.visibility()
        tv_status.postDelayed({ tv_status?.let { it.gone() } }, 2000L)
    }

    fun updateInbox(inboxStatus: InboxStatus) {
        updateInboxBadge(inboxStatus.unread)
    }

    fun updateInboxBadge(count: Int) {
        // The bar's own badge on the More item (index 3) is the unread dot; the bar has items once it is built.
        if (queueChanging) if (count > 0) customBottomBar.showBadgeAtIndex(3, count, resources.getColor(R.color.badge_background_color)) else customBottomBar.hideBadgeAtIndex(3)
        (findFragment(3) as? MoreFragment)?.updateUnreadBadge(count) // the More page's dot, on the same count
        // A count of 0 or below hides the extra badge view.
        unreadBadgeView?.visibility = if (count > 0) View.VISIBLE else View.GONE
        // The view is added only when it is not already a child, so repeated updates never attach
        // it twice.
        unreadBadgeView?.let { view ->
            badgeContainer ?.takeIf { container -> container.indexOfChild(view) == -1 }
                ?.addView(view)
        }
    }

    fun handleNewIntentEvent(intent: Intent?) {
        handleIntentActions(intent)

        val serializableExtra = intent?.getSerializableExtra("event") as? BookEvent

        // Events with status -1 are left to the dialog in handleLaunchIntent. Any other event
        // cancels the book's notification and shows the trips page.
        if (serializableExtra != null && serializableExtra.book.updateStatus != -1) {
            cancelNotification(serializableExtra.book.bookId!!)

            // jump to the first tab
            viewPager.setCurrentItem(0)
        }

        if (intent?.getBooleanExtra("eventAlarm", false) == true) {
        }
    }

    fun showPendingBookingTooltip() {
        // The tooltip above the centre button appears only when car hailing is true and the driver
        // is ready for bookings. A touch inside it does not dismiss it.
        if (presenter!!.getCarHailingStatus() == true) {
            if (presenter!!.isReadyForBooking()) {
                val builder = SimpleTooltip.Builder(this)
                    .anchorView(customBottomBar.centreButton)
                    .text(getString(R.string.tooltip_receive_job))
                    .contentView(R.layout.tooltip)
                    .gravity(Gravity.TOP)
                    .backgroundColor(Color.parseColor("#5891D8"))
                    .animated(true)
                    .margin(0f).dismissOnInsideTouch(false).build()

                builder.show()
            }
        }
    }

    @Subscribe
    @Throws(JSONException::class)
    fun onLoginEvent(event: VerificationEvent) {
        presenter!!.sendVerificationCode(this)
    }

    @Subscribe
    fun onRefreshEvent(event: BadgeRefreshEvent) {
        refreshBadgeCount()
    }

    @Subscribe
    fun onStatusEventA(event: TripUpdatedEvent) {
        if (queueChanging) {
            refreshBadgeCount()
        }
    }

    @Subscribe
    fun onStatusEventB(event: TripRemovedEvent) {
        if (queueChanging) {
            refreshBadgeCount()
        }
    }

    @Subscribe
    @Throws(JSONException::class)
    fun onBookEvent(event: BookEvent) {
        // A book with status 5 is acknowledged to the server instead of refreshing the badge.
        if (event.book.status == 5) {
            presenter!!.sendReceivedBook(event.book)
        } else if (queueChanging) {
            refreshBadgeCount()
        }
    }

    @Subscribe
    fun onChatEvent(event: ChatEvent) {
        (findFragment(0) as? TripsFragment)?.showDotIndicator()

        if (queueChanging) {
            refreshBadgeCount()
        }
    }

    @Subscribe
    fun onAlertEvent(event: CompleteProfileEvent) {
        // Only an explicit true shows the dialog. False or null does nothing.
        if (event.show == true) {
            showWelcomeDialog()
        }
    }

    @Subscribe
    fun onQueueResponse(response: DriverStatusResponse) {
        (findFragment(0) as? TripsFragment)?.setupTabs()
        (findFragment(1) as? HomeFragment)?.updateVehicleSection()
        showPendingBookingTooltip()

        if (presenter!!.getCarHailingStatus() == true) {
            observeStatus(true)
        }
    }

    @Subscribe
    fun onInboxEvent(newInboxEvent: NewInboxEvent) {
        updateInboxBadge(newInboxEvent.unreadCount)
    }

    /** An inbox push or a deletion gives the new unread count: the bar's badge follows it, as the More page's dot does. */
    @Subscribe
    fun onInboxCountEvent(event: NotificationDeletedEvent) {
        event.unreadCount?.let { updateInboxBadge(it) }
    }

    @Subscribe
    fun onFinishEvent(event: FinishMainEvent) {
        finish()
    }

    @Subscribe
    fun onReconnectEvent(event: SocketEvent) {
        // The face mask is re-checked after a reconnect only while faceMaskOpen is set.
        if (event.type == "reconnect") {
            if (faceMaskOpen) checkFaceMaskFromServer()
        }
    }

    @Subscribe
    fun onBookStatusEvent(operation: DriverStatusEvent) {
        updateCentreButton(operation.status)
    }

    /**
     * The delay is displayBannerAgainAfter times 60000 when the type is "min" and times 1000
     * otherwise. For example, 2 "min" gives 120000 ms, while 30 of another type gives 30000 ms.
     * With no setting the delay is 0, so the timer fires at once, and it reloads only while the
     * map tab is current.
     */
    fun startBannerTimerTask() {
        //reset dialog
        bannerDialog?.dismiss()
        bannerDialog = null

        val config = presenter!!.repository.getBannerSetting()
        val interval =
            (config?.displayBannerAgainAfter ?: 0L) * (if (config?.displayBannerAgainAfterType == "min") 60_000 else 1_000)

        bannerTimer?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        bannerTimer =
            Observable.timer(interval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Long> {
                        // load banner
                        val pager = viewPager

                        if (pager != null) {
                            if (pager.currentItem == getMapTabFlag()) {
                                presenter!!.loadBanners(Banner.BannerType.HOME)
                            }
                        }
                    },
                    Consumer<Throwable> { }
                )
    }

    /**
     * Wraps the index around the list. With 3 banners, 3 becomes 0 and -1 becomes 2.
     */
    fun selectImageIndex(index: Int, list: List<Banner>, token: String) {
        when {
            index > list.size - 1 -> currentTabIndex = 0
            index < 0 -> currentTabIndex = list.size - 1
            else -> currentTabIndex = index
        }
        loadImage(list, list[currentTabIndex], token, currentTabIndex)
    }

    /**
     * Advances from the stored index, so a first call from -1 shows banner 0.
     */
    fun nextImage(list: List<Banner>, token: String) {
        currentTabIndex += 1
        selectImageIndex(currentTabIndex, list, token)
    }

    fun loadImage(list: List<Banner>, banner: Banner, token: String, index: Int) {
        currentTabIndex = index
        // The token argument is prefixed to the banner's image path.
        val urlBanner = token + banner.imageUrl
        val willShowPopup = presenter!!.shouldShowBanner(presenter!!.applyTarget)
        // The earlier image timer is disposed even when no pop-up will follow.
        imageTimer?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        if (!willShowPopup) return

        // The dialog is shown (or given the next banner) only after the image has loaded, so a
        // failed load shows nothing; BannerRotationTask also schedules the next banner.
        loadImageUrl(urlBanner) {
            BannerRotationTask(this, list, banner, token, urlBanner).invoke()
        }
    }

    /**
     * While the WebView is visible, back goes through its history, or after a confirmation hides
     * it, and is always consumed. Otherwise a page other than 0 goes to page 0 and consumes back.
     * For example, back on the report page shows trips, and a second back finishes normally.
     */
    fun hasBlockingFragment(): Boolean {
        if (mWebView.isShown) {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                showMessageConfirm(R.string.confirm_back_profile_completed) {
                    mWebView.gone()
                }
            }
            return true
        }
        if (viewPager.currentItem == 0) {
            return false
        }
        viewPager.setCurrentItem(0, false)
        return true
    }

    class MainWebViewClient : WebViewClient()

    /**
     * JavaScript calls arrive on a WebView background thread, so the message is handed to
     * handleNativeMessage.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun showMessageInNative(message: String) {
            handleNativeMessage(message)
        }
    }

    fun handleNativeMessage(message: String) {
        // The WebView's URL is read on the UI thread. Calls while the page's origin differs from
        // webOrigin, or is unknown, are dropped.
        runOnUiThread {
            val origin = originOf(mWebView?.url)
            if (origin == null || origin != webOrigin) return@runOnUiThread
            // A matching call always hides the WebView. Only a non-empty message also resets the
            // session and refreshes the trip tabs and the vehicle section.
            mWebView?.let { it.gone() }
            if (message.isNotEmpty()) {
                presenter!!.resetSession()

                val queueFragment = (findFragment(0) as? TripsFragment)
                queueFragment?.setupTabs()

                val scheduleFragment = (findFragment(1) as? HomeFragment)
                scheduleFragment?.updateVehicleSection()
            }
        }
    }

    /**
     * Exactly four pages, in the bar's item order. Any index above 2 gives MoreFragment.
     */
    inner class TabPagerAdapter(manager: FragmentManager) :
        TabPagerBase<Fragment>(manager) {

        override fun getCount(): Int {
            return 4
        }

        override fun createFragment(i: Int): Fragment {
            return when (i) {
                0 -> TripsFragment()
                1 -> HomeFragment()
                2 -> ReportFragment()
                else -> MoreFragment()
            }
        }
    }

    fun openReferral() {
        // Car hailing true with fleet enabled opens the referral screen, and true without fleet
        // does nothing. False or null shows the not-activated toast.
        if (presenter!!.getCarHailingStatus() == true) {
            if (presenter!!.isFleetEnabled()) {
                startActivity(Intent(this, ReferralActivity::class.java))
            }
        }
        else {
            showToast(R.string.error_account_not_activated, true)
        }
    }
}
