/*
 * Drives a driver's home map screen: the driver's marker and camera, an online switch, a queue
 * toggle with a position panel, trip statistics, a heat map of passenger locations, and vehicle
 * and review banners. User taps go to the presenter, and its LiveData results are applied to the
 * views under viewLifecycleOwner. Otto @Subscribe handlers apply status, queue, location and
 * refresh events that come from elsewhere. Three Rx timers run alongside: a queue-position poll
 * every minute, a heat map poll, and a one-shot stats reload a minute after a trigger. The
 * switchChanging and queueChanging flags let code set the two toggles without their listeners
 * treating the change as a user choice, and mapReady holds back marker and camera work until the
 * map's camera has started.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay
import com.woma.driver.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.home_frag.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs

/**
 * Handlers that use presenter!! throw if BaseFragment has not set the presenter, so none of them
 * may run before it is available.
 */
class HomeFragment @Inject constructor() : BaseFragment<MainViewModel>() {

    /**
     * An injected hand-off read once at the end of onViewCreated. Action 1 joins the model's queue
     * directly, action 2 asks the driver to confirm first, and any other action value is ignored.
     */
    @Inject
    @JvmField
    var pendingAction: QueueAction? = null
    /**
     * A forced join result applied through updateQueueUi when the view is created; its returnCode
     * decides which branch runs there.
     */
    @Inject
    @JvmField
    var pendingQueueResult: ForceQueueModel? = null
    /**
     * Any non-null value here clears the queue panel when the view is created; its contents are
     * not read.
     */
    @Inject
    @JvmField
    var pendingKickOut: QueueKickModel? = null

    override val layoutResId: Int get() = R.layout.home_frag
    /**
     * Stays null until the first location arrives while the map is ready. createMarker builds it
     * and also syncs the switch to the current status.
     */
    private var marker : MapMarker<Any>? = null
    /**
     * Set only by the map's onCameraStart callback. Until then, location events, heat map taps and
     * startLocationUpdates leave the map alone.
     */
    private var mapReady = false
    // Set while the switch or the queue box is changed from code, so their listeners skip that change
    private var switchChanging = false
    private var queueChanging = false
    private var minuteTimer: Disposable? = null
    /**
     * Stays false until a deposit check returns code true; after that, checkCashDeposit stops
     * asking.
     */
    private var depositChecked = false
    private var locating = false
    /**
     * The open queue list dialog, kept so that a successful join can close it.
     */
    private var queueDialog: Dialog? = null
    private var queueTimer: Disposable? = null
    private var heatMapsTimer: Disposable? = null
    /**
     * Holds whichever overlay type the active map returned, either a Google TileOverlay or a
     * Tencent HeatOverlay, so removal checks both types.
     */
    private var heatOverlay: Any? = null
    /**
     * Becomes true only when heat data is drawn, not when the button is tapped. The off tap and
     * each polling tick read it.
     */
    private var heatMapsOn = false
    /**
     * Re-enables the heat maps button two seconds after a tap; cancelled in onDestroyView.
     */
    private var heatMapsButtonTimer: CountDownTimer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each non-null batch of passenger locations redraws the overlay and restarts polling, so
        // the poll period is recomputed from the current queue size on every result.
        presenter!!.getPaxLocationLive().observe(viewLifecycleOwner) {
            it?.let {
                drawHeatMap(it)
                startHeatMapsPollingTask()
            }
        }
        val sheetBehavior = BottomSheetBehavior.from(rlBottomSheet)
        // A host activity launched with the isPaidCash extra schedules a stats reload one minute
        // later.
        if (activity?.intent?.hasExtra("isPaidCash") == true) {
            startMinuteTimer()
        }
        sheetBehavior.isHideable = false   // prevents this layout from hiding
        // Only the arrow turns. It rotates to 180 degrees when fully expanded and back to 0 in
        // every other state, including while dragging.
        sheetBehavior.onStateChanged {
            val expanded = it == BottomSheetBehavior.STATE_EXPANDED

            imgArrow?.rotate(
                if (expanded) 180f else 0f
            )
        }
        // Runs before the toggle listeners below are attached, so these initial checked changes
        // reach no listener.
        setStatus(presenter!!.getStatusValue())
        runLater {
            showMapAndLocateMarker()
        }

        // Tapping the button recenters the map: startLocationUpdates moves the camera and marker
        // to a fresh fix once the map is ready.
        btn_location.setClick {
            locating = true
            startLocationUpdates()
        }

        btn_car_hailing.setClick {
            activity?.let {
                // The hailing request goes out only after the driver confirms.
                it.confirmRes(R.string.confirm_cab_hailing) {
                    requestCarHailing()
                }
            }
        }

        if (presenter!!.isPaxRequest()) {
            btn_heat_maps.visible()
            btn_heat_maps.setClick {
                // Taps before the map is ready or after detaching are ignored. Otherwise the
                // button is disabled for two seconds, so a quick second tap cannot start another
                // toggle.
                if (!mapReady || !isAdded) return@setClick
                btn_heat_maps.isEnabled = false
                startResetTimerTask()
                // Turning off removes the overlay and stops polling at once. Turning on only
                // requests data; the overlay, icon and heatMapsOn change later, when drawHeatMap
                // runs.
                if (heatMapsOn) {
                    heatMapsOn = false
                    when (heatOverlay) {
                        is TileOverlay -> {
                            (heatOverlay as TileOverlay).remove()
                        }
                        is HeatOverlay -> {
                            (heatOverlay as HeatOverlay).remove()
                        }
                    }
                    btn_heat_maps.setImageResource(R.drawable.ic_heat_maps_off)
                    stopHeatMapsPolling()
                } else {
                    // The instruction sheet appears on every switch-on while isAutoOffline is
                    // true.
                    if (presenter!!.isAutoOffline()) showHeatMapsInstructionSheet()
                    refreshHeatMapsData(true)
                }
            }
        } else {
            btn_heat_maps.gone()
        }

        switchActive.setOnCheckedChangeListener { _, isChecked ->
            if (switchChanging) {
                switchChanging = false
                return@setOnCheckedChangeListener
            }
            // The flag is raised before acting, so the next checked change is swallowed once by
            // the check above. That next change may be the revert on "No" or a later programmatic
            // update. setStatus lowers the flag after a 1 or 2 result.
            switchChanging = true
            // Going offline while queued needs confirmation. The message shows the unavailable
            // time from the queue rules, or 5 when the settings or the rule are missing.
            if (presenter!!.isQueueEnabled() && !isChecked) {
                val queueInfo = presenter!!.getCarHailingSettings()
                val duration = queueInfo?.timeRules?.unavailable ?: 5
                activity?.confirmLeave(getString(R.string.inform_leave_queue_x, duration.toString()), {
                    observeQueueJoin(isChecked)
                }, {
                    // "No" flips the switch back. Because switchChanging is still set, the
                    // listener skips that revert.
                    switchActive.isChecked = !isChecked
                })
                return@setOnCheckedChangeListener
            }
            observeQueueJoin(isChecked)
        }

        btn_queue.setOnCheckedChangeListener { _, isChecked ->
            if (queueChanging) {
                queueChanging = false
                return@setOnCheckedChangeListener
            }
            // The flag is raised before acting so that code-driven unchecking is skipped by the
            // guard instead of opening another leave confirmation. This covers the unchecking in
            // showQueueList, its Cancel button and the "No" branch here.
            queueChanging = true
            if (!isChecked) {
                activity?.confirmLeaveQueue(R.string.confirm_leave_queue, {
                    // A leave result of 1 clears the queue panel; any other value leaves it as it
                    // is.
                    presenter!!.observeLeaveQueue().observe(viewLifecycleOwner) {
                        resetQueueState(it)
                    }
                }, {
                    btn_queue.isChecked = !isChecked
                })
            } else {
                // Checking the box opens the nearby queue list once a location fix is available.
                loadQueueListData()
            }
        }
        updateCardSection()
        observeDriverStatsData()

        // The pending hand-offs are processed last, after every view and listener above is set up.
        if (pendingAction != null && pendingAction!!.action == 1)
            joinQueue(pendingAction!!.model.queueId)
        if (pendingAction != null && pendingAction!!.action == 2)
            onOperationStatusChange(pendingAction!!.model)
        pendingQueueResult?.let { updateQueueUi(it) }
        if (pendingKickOut != null) {
            resetQueueState(1)
        }
        updateUnderReviewBanner()
    }

    @Subscribe
    fun onQueueStatusChanged(event: QueueStatusEvent) {
        setStatus(presenter!!.getStatusValue())
    }

    @Subscribe
    fun onLocationUpdated(location: Location) {
        // Locations that arrive before the map is ready are dropped; the first one after that
        // creates the marker.
        if (!mapReady) return
        val loc = LatLng(location.latitude, location.longitude)
        if (marker == null) {
            marker = createMarker(loc)
        }
        val center = map?.getCenter()
        center?.let {
            // The camera follows only while the fix is within 0.002 degrees of the map center on
            // both axes. For example, a center latitude of 10.0000 and a fix at 10.0015 differ by
            // 0.0015, so the camera moves and the locate button hides. A drift of 0.003 shows the
            // button instead.
            if (abs(it.latitude - loc.latitude) < 0.002 && abs(it.longitude - loc.longitude) < 0.002) {
                map?.moveCamera(loc, true)
                btn_location.gone()
            } else {
                btn_location.visible()
            }
        }
        // The marker animates only when it wraps a Google Maps Marker; see animateMarker.
        animateMarker(loc)
    }

    @Subscribe
    fun onCarHailingEvent(event: CarHailingEvent) {
        updateVehicleSection()
        if (presenter!!.isCarHailingAvailable()) {
            btn_car_hailing.visible()
        } else {
            btn_car_hailing.gone()
        }
    }

    @Subscribe
    fun onMinuteTimerEvent(event: BookUpdateEvent2) {
        startMinuteTimer()
    }

    /**
     * One-shot timer: each call cancels any pending reload and schedules a single stats fetch one
     * minute later. The empty handler drops errors.
     */
    private fun startMinuteTimer() {
        if (minuteTimer != null && !minuteTimer!!.isDisposed) {
            minuteTimer?.dispose()
        }
        minuteTimer = Observable.timer(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                observeDriverStatsData()
            }, {})
    }

    private fun startQueueTimer(){
        stopQueueTimer()
        // The first tick comes after 100 ms, then one every 60000 ms. Stopping first means at most
        // one queue poll runs at a time.
        queueTimer = Observable.interval(100, 60*1000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                resetQueueStateTimer()
            }, {})
    }

    private fun stopQueueTimer(){
        queueTimer?.takeIf { !it.isDisposed }?.also { it.dispose() }
    }

    private fun animateMarker(loc: LatLng){
        (marker?.markerData as? com.google.android.gms.maps.model.Marker)?.let {
            MarkerAnimator(it).animate(loc)
        }
    }

    private fun moveMarker(loc: LatLng) {
        // Unlike animateMarker, this jumps the camera and marker without animating, and creates
        // the marker if it is missing.
        map.moveCamera(loc, false)
        if (marker != null) {
            marker?.setPosition(loc.latitude, loc.longitude)
        } else {
            marker = createMarker(loc)
        }
    }

    private fun createMarker(loc: LatLng): MapMarker<Any> {
        val icon: Int
        // Status 1 gives the online icon and a checked switch; any other value counts as offline.
        // Setting switchActive here runs its checked-change listener like a tap when the state
        // changes, unless switchChanging is already set.
        if (presenter!!.getStatusValue() == 1) {
            switchActive.isChecked = true
            icon = R.drawable.ic_driver
        } else {
            switchActive.isChecked = false
            icon = R.drawable.ic_driver_un
        }
        return MapMarker.Builder<Any>()
            .iconResId(icon)
            .anchor(0.5f, 0.5f)
            .latitude(loc.latitude)
            .longitude(loc.longitude)
            .build().also {
                // The built marker is passed to map.getMarkerData, and the result is kept as
                // markerData, which animateMarker later casts.
                it.markerData = map.getMarkerData(it)
            }
    }

    private fun observeDriverStatsData() {
        // Each call observes whatever LiveData observeDriverSummary returns, bound to the view
        // lifecycle.
        presenter?.observeDriverSummary()?.observe(viewLifecycleOwner) {
            showDriverStatsValues(it)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDriverStatsValues(stats: DriverStats?) {
        // Null stats show "N/A" with a detail icon whose tap explains that the report is
        // unavailable. A later non-null result removes both the icon and the tap action.
        if (stats == null) {
            tvTripsMoney.text = "N/A"
            pbTripMoney.gone()
            tvTripsMoney.visible()
            tvTripsMoney.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_detail, 0)
            tvTripsMoney.setClick {
                activity?.showMessageRes(R.string.report_not_available, false)
            }
            return
        }
        tvTripsMoney.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        tvTripsMoney.clear()
        pbTripMoney.gone()
        tvTripsMoney.visible()
        tvTripsMoney?.text = CurrencyFormatter.format(stats.currencyISO, stats.totalEarning)
        // Exactly 0 and exactly 100 print without a fraction via toInt, so 100.0 gives "100%".
        // Every other value goes through CurrencyFormatter.round with 1 as its second argument.
        tvAcceptance.text = "${if (stats.acceptance != 100f && stats.acceptance != 0f) {
            CurrencyFormatter.round(stats.acceptance.toDouble(), 1).toString()
        } else {
            stats.acceptance.toInt().toString()
        }}%"

        // A rating of zero or below is shown as the default 5.0.
        tvRating.text = CurrencyFormatter.round(if (stats.rating > 0) {
            stats.rating
        } else {
            5.0
        }, 1).toString()

        // The same 0 and 100 rule as acceptance applies here.
        tvCancellation.text = "${if (stats.cancellation != 100f && stats.cancellation != 0f) {
            CurrencyFormatter.round(stats.cancellation.toDouble(), 1).toString()
        } else {
            stats.cancellation.toInt().toString()
        }}%"

    }

    fun setStatus(status: Int) {
        // Both guards are raised so the toggles set here skip their listeners. A listener lowers
        // its guard on the first real change. Both guards are lowered again at the end, in case a
        // value did not change and no listener ran.
        switchChanging = true
        queueChanging = true
        // Status 1 is online, and the queue button then shows only while trips are shared. Any
        // other status is offline: the button stays visible while a queue is enabled and is
        // otherwise unchecked and hidden.
        if (status == 1) {
            switchActive.isChecked = true
            marker?.setIcon(R.drawable.ic_driver)
            if (presenter!!.isSharingTrips()) btn_queue.visible()
            else btn_queue.gone()
        } else {
            switchActive.isChecked = false
            if (presenter!!.isQueueEnabled()) {
                btn_queue.visible()
            }else {
                btn_queue.isChecked = false
                btn_queue.gone()
            }
            marker?.setIcon(R.drawable.ic_driver_un)
        }
        // An enabled queue overrides the above: the panel shows, the button is checked and
        // position polling starts. Otherwise polling stops.
        if (presenter!!.isQueueEnabled()){
            startQueueTimer()
            cst_queue.visible()
            btn_queue.isChecked = true
        }else{
            stopQueueTimer()
        }
        if (presenter!!.isCarHailingAvailable()) {
            btn_car_hailing.visible()
        } else {
            btn_car_hailing.gone()
        }
        switchChanging = false
        queueChanging = false
    }

    @SuppressLint("InflateParams")
    private fun showHeatMapsInstructionSheet() {
        val view = layoutInflater.inflate(R.layout.heat_maps_instruction_view, null)
        // context!! requires the fragment to be attached when this runs.
        val dialog = context!!.bottomSheet()
        dialog.setContentView(view)
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun showQueueList(list: ArrayList<QueueItem>?){
        val activity = activity ?: return
        // An empty or missing list unchecks the queue button and shows a toast. The queueChanging
        // guard raised by the listener makes it skip that uncheck.
        if (list.isNullOrEmpty()) {
            btn_queue.isChecked = false
            activity.toastRes(R.string.no_queue, false)
            return
        }
        AlertDialog.Builder(requireActivity()).run {
            layoutInflater.inflate(R.layout.queue_dialog, null).let { view ->
                val cancel = view.findViewById<Button>(R.id.btnCancel)
                view.findViewById<RecyclerView>(R.id.rv_queue)?.run {
                    layoutManager = LinearLayoutManager(context)
                    // Tapping a row joins that queue. The dialog stays open until a successful
                    // join cancels it in updateQueueUi, or until Cancel is pressed.
                    val mAdapter = QueueListAdapter(list){
                        joinQueue(it._id)
                    }
                    adapter = mAdapter
                }

                setView(view)
                // Back presses and outside taps do not close the dialog; only Cancel or a
                // successful join does.
                setCancelable(false)
                queueDialog = create()
                cancel.setClick {
                    queueDialog?.cancel()
                    // Cancel also unchecks the queue button, again without a leave confirmation
                    // because of the guard.
                    btn_queue.isChecked = false
                }
                queueDialog?.show()
            }
        }
    }

    private fun loadQueueListData(){
        // Nothing happens when no fix is available, or when the fragment has detached by the time
        // the fix arrives.
        requestLocation {
            if (it != null && isAdded)
                presenter!!.observeNearbyDrivers(it).observe(viewLifecycleOwner) {
                    showQueueList(it)
                }
        }
    }

    /**
     * Called from list taps, pending hand-offs and confirmed EnterQueue events; the result goes to
     * updateQueueUi.
     */
    fun joinQueue(id: String){
        requestLocation {
            if (it != null && isAdded)
                presenter?.observeQueueStatus(id, it)?.observe(viewLifecycleOwner) { sc ->
                    updateQueueUi(sc)
                }
        }
    }

    private fun observeQueueJoin(isChecked: Boolean){
        presenter!!.observeQueueEnabled(isChecked)
            .observe(viewLifecycleOwner) { p ->
                when(p){
                    1, 2 ->{
                        setQueueStatusValue(p)
                    }
                    3 -> {
                        activity?.toastRes(R.string.error_over_shift, false)
                    }
                    4 -> {
                        activity?.toastRes(R.string.error_book_off, false)
                    }
                    5 -> {
                        activity?.toastRes(R.string.license_plate_required, false)
                    }
                }
            }
    }

    private fun setQueueStatusValue(status: Int) {
        setStatus(status)
        switchChanging = false
    }

    /**
     * Runs on every queue timer tick. If the queue is no longer enabled, it clears the panel and
     * stops its own timer. Otherwise a String result is a position to display, and an Int result
     * is a status code passed to resetQueueState.
     */
    private fun resetQueueStateTimer(){
        if (!presenter!!.isQueueEnabled()) {
            resetQueueState(1)
            stopQueueTimer()
            return
        }
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.getQueuePosition(location)?.observe(viewLifecycleOwner) { result ->
                    if (result is String) {
                        val queueInfo = presenter?.getCarHailingSettings()
                        if (queueInfo != null) {
                            // The settings must carry a range. The panel shows the block of places
                            // rather than the exact one: for example, "12/40" with range 5 shows
                            // "11-15".
                            tv_duration.text = getString(R.string.queue_position_detail, formatQueueRange(queueInfo.range!!, result))
                            tvPosition?.text = queueInfo.name
                        }
                    } else if (result is Int) {
                        resetQueueState(result)
                    }
                }
            }
        }
    }

    @Subscribe
    fun onOperationStatusChange(queue: EnterQueue){
        activity?.let {
            // The driver is asked before joining; declining does nothing.
            it.confirm(getString(R.string.confirm_join_queue, queue.name)){
                joinQueue(queue.queueId)
            }
        }
    }
    @Subscribe
    fun onJoinQueueResult(queue: ForceQueueModel) {
        // Forced joins are always treated as successful, whatever code arrived.
        queue.returnCode = 1
        if (queue.isShowToast) {
            activity?.let {
                it.showMessage(getString(R.string.force_join_queue, queue.queueInfo?.name), true)
            }
        }
        updateQueueUi(queue)
    }

    @Subscribe
    fun onKickOutEvent(queue: QueueKickModel) {
        if (queue.isShowToast) {
            activity?.showErrorRes(R.string.kick_out_queue)
        }
        // After a kick-out, the panel is cleared and presenter.setRange(0) is called, whether or
        // not the error toast was shown.
        resetQueueState(1)
        presenter!!.setRange(0)
    }

    @Subscribe
    fun onOperationStatus(operation: ProfileInfo) {
        setStatus(operation.status)
    }

    fun updateQueueUi(sc : ForceQueueModel?) {
        // Nothing changes when the result or its queueInfo is null.
        if (sc == null) return
        sc.queueInfo?: return
        // On success, the queue name and position block are shown, the list dialog is closed and
        // the minute-by-minute position polling restarts.
        if (sc.returnCode == 1) { // success
            val queueInfo = sc.queueInfo!!
            // The guard is raised before the button is set so the queue listener skips this
            // change. It is lowered at the end of the method, whichever branch ran.
            queueChanging = true
            btn_queue.isChecked = true
            tvPosition.text = queueInfo.name
            tv_duration.text = getString(R.string.queue_position_detail, formatQueueRange(queueInfo.range!!, sc.position!!))
            cst_queue.visible()
            queueDialog?.cancel()
            startQueueTimer()
        } else {
            activity?.let{
                it.toastRes(R.string.join_queue_fail, false)
            }
            queueChanging = true
            btn_queue.isChecked = false
            cst_queue.gone()
        }
        queueChanging = false
    }

    private fun resetQueueState(status: Int?) {
        queueChanging = false
        // Only status 1 clears anything. Any other value, null included, only lowers the queue
        // guard.
        if (status == 1) {
            cst_queue.gone()
            stopQueueTimer()
            queueChanging = true
            btn_queue.isChecked = false
            queueChanging = false
            // The queue button stays visible while the driver is online.
            if (!switchActive.isChecked) {
                btn_queue.gone()
            }
        }
    }

    // Turns a queue position into its block of `range` places, e.g. 7 with range 5 gives "6-10"
    private fun formatQueueRange(range: Int, position: String): String {
        // Only the part before the first slash counts, so "12/40" reads as 12. A non-numeric head
        // makes toInt throw NumberFormatException.
        val p = position.split("/")[0].toInt()
        var formatPosition = ""
        // Position 0 returns an empty string.
        if (p != 0) {
            var group = p / range
            if (range != 1) {
                val start: Int
                // A position that is an exact multiple ends its block. For example, 10 with range
                // 5 gives group 2, so start is 1*5+1 = 6 and end is 10, giving "6-10".
                if (p % range > 0) {
                    start = group * range + 1
                    group++
                } else {
                    start = (group - 1) * range + 1
                }
                val end = group * range
                formatPosition = String.format("%d-%d", start, end)
            } else {
                formatPosition = "$p"
            }
        }
        return formatPosition
    }

    private fun drawHeatMap(hd : HeatMapData){
        val positions = arrayListOf<LatLng>()
        heatMapsOn = true
        btn_heat_maps.setImageResource(R.drawable.ic_heat_maps_on)
        // Any previous overlay is removed first. Null or empty coordinates then leave no overlay,
        // even though heatMapsOn and the on icon have already switched on.
        heatOverlay?.let {
            when (it) {
                is TileOverlay -> it.remove()
                is HeatOverlay -> it.remove()
            }
        }
        hd.coordinates?.run {
            if (isNotEmpty()) {
                this.forEach { c ->
                    positions.add(LatLng(c.geo!![1], c.geo!![0]))
                }
                // The overlay is drawn with map.addRoute and the data's radius, or 40 when none is
                // given.
                heatOverlay = map.addRoute(positions, hd.radius ?: 40)
            }
        }
    }

    fun checkCashDeposit() {
        // Skipped once a check has returned code true. Until then, each call, including every
        // onResume, requests a location and asks again.
        if (!depositChecked) {
            requestLocation {
                if (it != null && isAdded) {
                    locating = true
                    val location = LatLng(it.latitude, it.longitude)
                    presenter!!.observeLocation(location).observe(viewLifecycleOwner) { tb ->
                        showCashDepositDialog(tb)
                    }
                }
            }
        }
    }

    private fun refreshHeatMapsData(showLoading: Boolean) {
        val visibleRegion = map.getVisibleRegion()
        // Zoom falls back to 15 when the map reports none. showLoading is true for taps and false
        // for polling ticks, and the results arrive through getPaxLocationLive.
        val zoom = map.getZoomLevel() ?: 15f
        presenter!!.getPaxLocation(visibleRegion, zoom, showLoading)
    }

    private fun showMapAndLocateMarker() {
        requestLocation {
            // A missing fix still sets up the map, with a null center. isTencentMapAllowed picks
            // which map is set up.
            val center = if (it != null) LatLng(it.latitude, it.longitude) else null
            if (!isAdded) return@requestLocation
            map.setupMap(childFragmentManager, presenter!!.isTencentMapAllowed(), center, object : QUpMap.MapListener() {
                override fun onCameraStart() {
                    // This is the only place mapReady becomes true. Location updates start right
                    // after, so the marker appears on the first fix.
                    mapReady = true
                    startLocationUpdates()
                }

                override fun onMarkerClick() {
                    // The same 0.002-degree test as onLocationUpdated, reading the marker position
                    // as latitude at index 0 and longitude at index 1.
                    val it = map?.getCenter()
                    it?.let {
                        val pos = marker?.position
                        pos?.let { _ ->
                            if (abs(it.latitude - pos[0]) < 0.002 && abs(it.longitude - pos[1]) < 0.002) {
                                btn_location.gone()
                            } else {
                                btn_location.visible()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Each fix hides the locate button; the marker and camera move only once the map is ready.
     */
    fun startLocationUpdates() {
        requestLocation {
            if (it != null && isAdded) {
                btn_location.gone()
                val loc = LatLng(it.latitude, it.longitude)
                if (mapReady) {
                    moveMarker(loc)
                }
            }
        }
    }

    private fun showCashDepositDialog(tb: DepositInfo?) {
        // A null result keeps depositChecked false, so the next resume checks again. Code true
        // ends further checks and shows nothing.
        tb ?: return
        depositChecked = tb.code!!
        if (tb.code!!) return

        var valueString : String? = null
        val maxCurrency = tb.driverDeposit!!.valueByCurrencies!!
        // Uses the first deposit entry whose currency matches the zone currency.
        for (item in maxCurrency) {
            if (tb.zoneCurrencyISO!! == item.currencyISO) {
                valueString = CurrencyFormatter.format(tb.zoneCurrencyISO!!, item.value)
                break
            }
        }
        val inflater = layoutInflater.inflate(R.layout.dialog_confirm, null)
        val mess = inflater.findViewById<TextView>(R.id.tv_content_mess)
        val bYes = inflater.findViewById<Button>(R.id.btnYes)
        val bNo = inflater.findViewById<Button>(R.id.btnNo)

        val alert = AlertDialog.Builder(requireActivity())
        alert.setView(inflater)
        alert.setCancelable(false)
        bYes.setText(R.string.check_balance)
        bNo.setText(R.string.close)

        mess.text = getString(R.string.cash_run_out, valueString)
        val a = alert.show()
        // "Check balance" opens the credit wallet screen with a fresh CreditWalletData.
        bYes.setClick {
            a.cancel()
            val wb = CreditWalletData()
            startActivity(CreditWalletActivity.Launcher.createIntent(activity!!, wb))
        }
        bNo.setClick {
            a.cancel()
        }
    }

    private fun startResetTimerTask() {
        // Counts 2000 ms with 1000 ms ticks. Only onFinish does anything: it turns the button back
        // on.
        heatMapsButtonTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(l: Long) {}
            override fun onFinish() {
                btn_heat_maps?.isEnabled = true
            }
        }.start()
    }

    private fun startHeatMapsPollingTask(){
        Log.d("HeatMapsinterval","Resume")
        stopHeatMapsPolling()
        val queue = presenter!!.getQueueSize()
        // The poll period in seconds is the presenter's queue size, or 60 when that is 0. For
        // example, a size of 30 gives a tick every 30000 ms, with the first tick one period after
        // the start.
        val interval = if (queue == 0) 60 else queue

        heatMapsTimer = Observable.interval((interval * 1000).toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A tick that arrives after heat maps were turned off stops the poll instead of
                // fetching.
                if (heatMapsOn) {
                    refreshHeatMapsData(false)
                } else {
                    stopHeatMapsPolling()
                }
            }, {})
    }

    private fun stopHeatMapsPolling() {
        heatMapsTimer?.takeIf { !it.isDisposed }?.also {
            it.dispose()
            Log.d("HeatMapsinterval", "Stopped")
        }
    }

    private fun requestCarHailing() {
        requestLocation {
            if (!isAdded) return@requestLocation
            // Without a fix, the driver gets the no-GPS error instead of a request.
            if (it != null) {
                presenter?.getAddressToCarHailing(requireContext(), it)?.observe(viewLifecycleOwner) { res ->
                    handleCarHailing(res)
                }
            } else {
                activity?.showErrorRes(R.string.error_car_hailing_no_gps)
            }
        }
    }

    /**
     * A String result is a message to toast. A Booking2 opens its booking screen and finishes the
     * host activity. Any other type does nothing.
     */
    private fun handleCarHailing(res: Any?) {
        val activity = activity ?: return

        if (res is String) {
            activity.toast(res, false)
        } else if (res is Booking2) {
            startActivity(BooksActivity.Launcher.newIntent(activity, res.bookId!!))

            activity.finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Heat polling pauses with the fragment and restarts in onResume.
        stopHeatMapsPolling()
    }

    override fun onResume() {
        super.onResume()
        // Heat polling restarts on every resume, even when the heat map is off; in that case the
        // first tick stops it.
        if (mapReady) startLocationUpdates()
        startHeatMapsPollingTask()
        checkCashDeposit() // on each return, until a check finds the deposit covers a job
    }

    override fun onStart() {
        super.onStart()
        // ACTION_TIME_TICK arrives once a minute while the receiver is registered.
        val intentFilter = IntentFilter(Intent.ACTION_TIME_TICK)
        activity?.registerReceiver(timeTickReceiver, intentFilter)
    }

    override fun onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the catch absorbs it.
        try {
            activity?.unregisterReceiver(timeTickReceiver)
        } catch (ignored: Throwable) { }
        heatMapsButtonTimer?.cancel()
        super.onDestroyView()
    }

    private val timeTickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            // Both Calendar and SimpleDateFormat use the device's default time zone here; the
            // locale passed to Calendar does not change the zone.
            val calendar = Calendar.getInstance(Locale("vi", "VN"))
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val time = sdf.format(calendar.time)
            if (action == Intent.ACTION_TIME_TICK) {
                // Reload the day's stats once the clock passes midnight
                if (time.split(" ")[1].startsWith("00:00") && isAdded) {
                    observeDriverStatsData()
                }
            }
        }
    }

    private fun updateUnderReviewBanner() {
        updateVehicleSection()

        // A status of true hides the banner; false or null shows it.
        if (presenter!!.getCarHailingStatus() == true) {
            tvUnderReview.gone()
        } else {
            if (presenter!!.isAutoAccept() == true) {
                tvUnderReview.text = HtmlCompat.fromHtml(getString(R.string.account_in_review), HtmlCompat.FROM_HTML_MODE_LEGACY)
                // An empty handler replaces any earlier tap action on the banner.
                tvUnderReview.setClick { }
            } else {
                tvUnderReview.text = getString(R.string.tap_to_completed_profile)
                tvUnderReview.setClick {
                    presenter!!.markPendingNotice()
                }
            }

            tvUnderReview.visible()
        }
    }

    private fun updateCardSection() {
        // With a valid license, the card type, plate and select-car views all open
        // LicensePlateActivity. Otherwise those controls are hidden or disabled.
        val carLicenseNumber = presenter!!.isLicenseValid()
        if (carLicenseNumber) {
            tvCardType.setClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }

            tvLicenseNumber.setClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }

            tvSelectCar.setClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }
            tvDescription.visible()
        } else {
            tvDescription.gone()
            tvSelectCar.gone()
            v5.gone()
            tvCardType.isEnabled = false
            tvLicenseNumber.isEnabled = false
        }
    }

    @Subscribe
    fun onRefreshEvent(event: RefreshEvent) {
        observeDriverStatsData()
    }

    fun updateVehicleSection() {
        val vehicle = presenter!!.getVehicle()
        // A null vehicle, or one whose hashCode is 0, counts as missing.
        if (vehicle == null || vehicle.hashCode() == 0) {
            // The no-car prompt appears when the hailing status is true or null. When it is false,
            // execution falls through and fills the fields from the vehicle even though it is
            // missing.
            if (presenter!!.getCarHailingStatus() != false) {
                tvSelectCar.visible()
                tvCardType.gone()
                viewNoCar.visible()
                tvLicenseNumber.gone()
                return
            }
        }
        tvCardType.visible()
        tvLicenseNumber.visible()
        tvCardType.text = vehicle?.vehicleType
        tvLicenseNumber.text = vehicle?.plateNumber
        tvSelectCar.gone()
        v5.gone()
        viewNoCar.gone()
    }

    // The map tab's names for the shared view and dialog helpers.

    private fun View.setClick(listener: (View) -> Unit) = addOnClick(listener)

    /** Drops the view's click action (the "N/A" figures' explanation). */
    private fun View.clear() {
        setOnClickListener(null)
        isClickable = false
    }

    private fun View.rotate(degrees: Float) = rotation(degrees)

    private fun BottomSheetBehavior<*>.onStateChanged(listener: (Int) -> Unit) = addCallBack(listener)

    private fun runLater(action: () -> Unit) = scheduleAction(action)

    private fun Context.bottomSheet() = createDialog()

    private fun FragmentActivity.toastRes(message: Int, long: Boolean) = showToast(message, long)

    private fun FragmentActivity.toast(message: String, long: Boolean) = showToast(message, long)

    private fun FragmentActivity.showMessageRes(message: Int, long: Boolean) = showToast(message, long)

    private fun FragmentActivity.showMessage(message: String, long: Boolean) = showToast(message, long)

    private fun FragmentActivity.showErrorRes(message: Int) = showToastP(message, false)

    private fun FragmentActivity.confirmRes(message: Int, onYes: () -> Unit) = showMessageConfirm(message, onYes)

    private fun FragmentActivity.confirm(message: String, onYes: () -> Unit) = showMessageConfirm(message, onYes)

    private fun FragmentActivity.confirmLeave(message: String, onYes: () -> Unit, onNo: () -> Unit) =
        showMessageConfirm(message, onYes, onNo)

    private fun FragmentActivity.confirmLeaveQueue(message: Int, onYes: () -> Unit, onNo: () -> Unit) =
        showMessageConfirm(message, onYes, onNo)

    /**
     * Forwards the decimal string of the position, which has no slash, so the whole number is read
     * as the position.
     */
    private fun formatQueueRange(range: Int, position: Int) = formatQueueRange(range, position.toString())
}
