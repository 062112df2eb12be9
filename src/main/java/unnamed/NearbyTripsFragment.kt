/*
 * Shows a driver's list of nearby marketplace trips and keeps it fresh, filtered by zone, service
 * type, payment add-on and pickup date. requestLocationOnce gets a location and asks the presenter
 * for zones. applyZones merges saved zone, service and payment selections into marketFilter, then
 * fetchTrips loads trips through loadTripsNear using buildDateRange. A one-minute RxJava poll
 * repeats fetchTrips; onStop pauses it and onResume restarts it. Trips pushed as Otto TripEvents
 * are checked against the same marketFilter before insertion, bumping a new-trips badge and red
 * dots on the Today/Tomorrow radios.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.woma.driver.R
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.nearby_frag.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NearbyTripsFragment @Inject constructor() : BaseFragment<MainViewModel>() {
    override val layoutResId: Int get() = R.layout.nearby_frag
    /**
     * With an empty list only the empty-state views change; the adapter keeps its previous items,
     * hidden with lvMarket.
     */
    private fun showTripList(list: List<Any>) {
        if (list.isNotEmpty()) {
            lvMarket.show()
            tvNoItem.hide()
            imvNoItem.hide()

            adapter.setItems(list)
            adapter.notifyDataSetChanged()
        } else {
            lvMarket.hide()
            tvNoItem.show()
            imvNoItem.show()
        }
    }
    fun isCustomDateChecked(): Boolean {
        return rdbCustom.isChecked
    }

    /**
     * Handle of the polling subscription created by scheduleAutoRefresh; onStop disposes it.
     */
    private var refreshTimer: Disposable? = null
    /**
     * Set only when onStop actually disposed a live timer, so onResume restarts polling just in
     * that case.
     */
    private var refreshOnResume = false
    /**
     * Set by updatePickupBadges when a pushed trip picks up today or tomorrow, and cleared when
     * the matching radio is selected; while either flag is true syncToday skips postCheckRequest.
     */
    private var pickupToday = false
    private var pickupTomorrow = false
    /**
     * Lets the body of requestLocationOnce run only once per fragment instance.
     */
    private var locationPending = true
    var currentLocation: Location? = null

    /**
     * Defaults used when the presenter has no saved services; all three are enabled, so at first
     * the service filter passes every such job type.
     */
    private val serviceOptions = arrayListOf(
        FilterOption("transport", true),
        FilterOption("delivery", true),
        FilterOption("shopForYou", true)
    )
    /**
     * Default payment add-ons, both disabled; with no add-on enabled, onTripEvent accepts any
     * payment type.
     */
    private val paymentOptions = arrayListOf(
        FilterOption("cashOnDelivery", false),
        FilterOption("cashOnPickUp", false)
    )

    /**
     * Interval's first argument is the initial delay and the second the period, both in minutes. A
     * delay of 1 fires at 1, 2, 3… minutes, while a delay of 0 fetches at once and then every
     * minute. Ticks arrive on the main thread, and IgnoreErrorConsumer drops errors.
     */
    private fun scheduleAutoRefresh(delayMinutes: Long = 1L) {
        refreshTimer = Observable.interval(
            delayMinutes,
            1L,
            TimeUnit.MINUTES
        )
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<Long> { fetchTrips() },
                IgnoreErrorConsumer.INSTANCE
            )
    }

    /**
     * Any posted FilterChangedEvent reloads the list with the current marketFilter and location.
     */
    @Subscribe
    fun onFilterChanged(event: FilterChangedEvent){
        fetchTrips()
    }

    /**
     * Counts pushed trips not already in the adapter; shown in tvNewTrips and reset to 0 when the
     * list is scrolled to the bottom.
     */
    private var newTripCount = 0

    /**
     * While true, the date radio group's next checked-change is consumed without acting and the
     * flag is reset.
     */
    private var ignoreChecked = false
    // ignore the handling of click event in case of date filter

    private lateinit var adapter: BookTripsAdapter

    fun getAdapter(): BookTripsAdapter = adapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)
        setupRecyclerView()

        // A queue-size value of exactly 1 opens the filter screen in mode 1 with request code 1;
        // null or any other value does nothing.
        presenter!!.getQueueSizeLive().observe(viewLifecycleOwner, Observer { signal ->
            if (signal != null && signal == 1) {
                startActivityForResult(
                    MarketFilterActivity.createIntent(activity!!, FilterModel(1, marketFilter)), 1
                )
            }
        })
    }

    /**
     * Holds the first pushed booking that passes all filters; it is never replaced afterwards.
     */
    var firstTrip: Booking2? = null

    @Subscribe
    fun onTripEvent(tripEvent: TripEvent) {
        val booking: Booking2 = tripEvent.booking
        booking.isNewTips = true
        booking.isHighLight = true

        // 1) Zone filter
        val currentZoneIds = marketFilter.zones
            .filter { it.isCurrentZone == true }
            .map { it._id }
            .let { ArrayList(it) }

        // With no current zone selected, every pushed trip is dropped; otherwise the booking's
        // pickup zone id must equal one of the current ids.
        if (currentZoneIds.isEmpty()) return
        if (currentZoneIds.none { it == booking.pickup?.zoneId }) return

        // 2) Service filter
        val enabledServices = marketFilter.arrayServices
            .filter { it.enable == true }
            .map { it.text }
            .let { ArrayList(it) }
        // The filter stores "transport" while bookings carry jobType "rideHailing", so the name is
        // swapped before matching; e.g. enabled [transport, delivery] becomes [rideHailing,
        // delivery].
        val indexTransport = enabledServices.indexOf("transport")
        if (indexTransport != -1) {
            enabledServices[indexTransport] = "rideHailing"
        }
        if (!enabledServices.contains(booking.jobType)) return

        // 3) Payment filter (addons)
        val paymentType = when {
            booking.deliveryInfo != null && booking.deliveryInfo!!.cashOnDelivery -> "cashOnDelivery"
            booking.deliveryInfo != null && booking.deliveryInfo!!.cashOnPickUp -> "cashOnPickUp"
            else -> ""
        }
        val enabledAddons = marketFilter.arrayAddl
            .filter { it.enable == true }
            .map { it.text }
            .let { ArrayList(it) }
        // No enabled add-on means no payment restriction. Otherwise the type must be enabled, so
        // e.g. enabled [cashOnPickUp] rejects a cash-on-delivery booking and any booking typed "".
        val paymentOk = if (enabledAddons.isEmpty()) true else enabledAddons.contains(paymentType)
        if (!paymentOk) return

        if (firstTrip == null) {
            firstTrip = booking
        }

        // update or insert
        if (adapter.indexOfBooking(booking) != -1) {
            adapter.updateBooking(booking)
        } else {
            newTripCount++
        }
        adapter.insertBooking(booking)
        adapter.notifyDataSetChanged()

        // badge
        tvNewTrips.text = getString(R.string.new_trips, newTripCount.toString())
        tvNewTrips.show()
        lvMarket.show()
        tvNoItem.hide()
        imvNoItem.hide()

        Sounds.playNewTrip(context!!)

        updatePickupBadges(booking)
    }

    /** Get location once, fetch zones, then load trips. */
    fun requestLocationOnce() {
        // This guard makes later calls no-ops, including the polling start at the end.
        if (!locationPending) return
        locationPending = false
        // The callback is ignored once the fragment is detached. A location triggers the zone
        // lookup, whose result flows to applyZones; a null location only shows a toast.
        requestLocation { location ->
            if (!isAdded) return@requestLocation
            currentLocation = location

            if (location != null) {
                presenter?.observeBookingLocation(location)
                    ?.observe(viewLifecycleOwner, Observer { be -> applyZones(be) })
            } else {
                activity?.let {
                    showToast(
                        it,
                        R.string.location_cannot_determined,
                        true
                    )
                }
            }
        }
        // Polling starts right away rather than inside the callback, so its first fetch after one
        // minute may request a location itself through fetchTrips.
        scheduleAutoRefresh() // kick off polling
    }

    private fun applyZones(be: ZonesResponse?) {
        // restore cached selections
        val savedZones = presenter!!.getZoneList()
        val zoneValues = be?.zones?.value ?: return

        // mark which are currently active
        if (!savedZones.isNullOrEmpty()) {
            for (z in zoneValues) {
                z.isCurrentZone = savedZones.contains(z._id)
            }
        }

        // compute current zone IDs
        val currentIds = ArrayList(
            zoneValues.filter { it.isCurrentZone == true }
                .map { it._id ?: "" }
        )

        val cacheZoneIds: () -> Unit = {
            presenter!!.setZones(currentIds)
        }

        // if we have any zones, hydrate our filter and wire up both service & payment
        if (zoneValues.isNotEmpty()) {
            // Zones and options are appended to marketFilter. Saved service and add-on lists from
            // the presenter are used when present; otherwise the defaults are added and saved
            // back.
            marketFilter.zones.addAll(zoneValues)

            val pendingAddons = presenter!!.getAddons()
            val pendingServices = presenter!!.getServices()

            if (pendingAddons != null) {
                marketFilter.arrayAddl.addAll(pendingAddons)
            } else {
                marketFilter.arrayAddl.addAll(paymentOptions)
                presenter!!.setAddons(paymentOptions)
            }

            if (pendingServices != null) {
                marketFilter.arrayServices.addAll(pendingServices)
            } else {
                marketFilter.arrayServices.addAll(serviceOptions)
                presenter!!.setServices(serviceOptions)
            }
        }
        // Trips load even when the response had an empty zone list.
        fetchTrips()
    }

    /**
     * Reuses the cached location. Without one it asks for a location and loads only if one arrives
     * while the fragment is still attached.
     */
    private fun fetchTrips() {
        if (currentLocation == null) {
            requestLocation { loc ->
                if (loc != null && isAdded) {
                    currentLocation = loc
                    loadTripsNear(loc)
                }
            }
        } else {
            loadTripsNear(currentLocation!!)
        }
    }

    /** Asks the presenter to show the dialog unless a pickup badge is set. */
    private fun syncToday() {
        if (pickupToday || pickupTomorrow) {
            //don't refresh
        } else {
            presenter!!.postCheckRequest()
        }
    }

    /** Show red dots if a trip is today or tomorrow. */
    private fun updatePickupBadges(booking: Booking2) {
        // A missing pickup time falls back to the current moment's Date.toString text, parsed by
        // the same formatter as real pickup times.
        val pickupString: String = booking.pickUpTime
            ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
        val calNow = Calendar.getInstance()
        val calPick = Calendar.getInstance()
        val pickupDate: Date = DateUtils.formatter.parse(pickupString)
        calPick.timeInMillis = pickupDate.time

        val today = calNow.get(Calendar.DAY_OF_MONTH)
        val sameMonth = calNow.get(Calendar.MONTH) == calPick.get(Calendar.MONTH)
        // A day past the month end rolls the lenient Calendar forward. On day 30 of a 30-day
        // month, tomorrow becomes 1 and calNow's month advances, so the tomorrow check compares
        // against next month.
        calNow.set(Calendar.DAY_OF_MONTH, today + 1)
        val tomorrow = calNow.get(Calendar.DAY_OF_MONTH)

        // Today takes precedence over tomorrow; the flags set here are cleared only by the radio
        // handlers.
        if (today == calPick.get(Calendar.DAY_OF_MONTH) && sameMonth) {
            rdbToday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.dot_red, 0)
            pickupToday = true
        } else if (tomorrow == calPick.get(Calendar.DAY_OF_MONTH) &&
            calNow.get(Calendar.MONTH) == calPick.get(Calendar.MONTH)
        ) {
            rdbTomorrow.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.dot_red, 0)
            pickupTomorrow = true
        }
    }

    private var marketFilter = CurrentMarketFilter()

    /**
     * Returns start and end timestamps as "yyyy-MM-dd HH:mm:ss" strings in the device's time zone.
     * The Today or Tomorrow radio takes precedence; otherwise marketFilter.arrayDate decides, and
     * any size other than 1 or 2 yields two empty strings.
     */
    fun buildDateRange(): Pair<String, String> {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        // rdbTomorrow overrides rdbToday; with neither checked the value is "-1", which falls
        // through to the custom dates.
        var filter: String = if (rdbToday.isChecked) "0" else "-1"
        if (rdbTomorrow.isChecked) filter = "1"
        // when filter exists, ignore the date range inside marketFilter.arrayDate

        var d1Str: String? = null
        var d2Str: String? = null
        var filtered = false

        when {
            // Today
            filter == "0" -> {
                cal.set(
                    year,
                    month,
                    day,
                    0, 0, 0
                )
                d1Str = format.format(cal.time)
                cal.set(
                    year,
                    month,
                    day,
                    23, 59, 59
                )
                d2Str = format.format(cal.time)
                filtered = true
            }

            // Tomorrow
            filter == "1" -> {
                // day + 1 past the month end is normalised by the lenient Calendar, e.g. day 31
                // becomes the 1st of the next month (and of the next year in December).
                val dayPlusOne = day + 1
                cal.set(
                    year,
                    month,
                    dayPlusOne,
                    0, 0, 0
                )
                d1Str = format.format(cal.time)
                cal.set(
                    year,
                    month,
                    dayPlusOne,
                    23, 59, 59
                )
                d2Str = format.format(cal.time)
                filtered = true
            }
        }

        // Custom day/range
        if (!filtered) {
            val dates = marketFilter.arrayDate
            when (dates.size) {
                // A single date starts at that date's own time of day rather than midnight and
                // ends at 23:59:59 of the same day.
                1 -> {
                    d1Str = format.format(dates[0])
                    cal.time = dates[0]
                    cal.set(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH),
                        23, 59, 59
                    )
                    d2Str = format.format(cal.time)
                }

                // Two dates span from midnight of the first to 23:59:59 of the second.
                2 -> {
                    cal.time = dates[0]
                    cal.set(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH),
                        0, 0, 0
                    )
                    d1Str = format.format(cal.time)
                    cal.time = dates[1]
                    cal.set(
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH),
                        23, 59, 59
                    )
                    d2Str = format.format(cal.time)
                }

            }
        }
        return (d1Str ?: "") to (d2Str ?: "")
    }

    /** Loads trips near the location for the selected zones and date range. */
    private fun loadTripsNear(location: Location) {
        // Null zone ids are sent as empty strings.
        val zoneIds = ArrayList(
            marketFilter.zones
                .filter { it.isCurrentZone == true }
                .map { it._id ?: "" }
        )
        val tripsEvent = presenter!!.observeNearbyTrips(
            location,
            buildDateRange(),
            zoneIds,
            marketFilter
        )
        // Each emission stops the refresh spinner and hides the new-trips badge; a null response
        // shows the empty state.
        tripsEvent.observe(viewLifecycleOwner, Observer { kb: TripsResponse? ->
            tvNewTrips.hide()
            swipe_refresh_list.isRefreshing = false
            if (kb == null) {
                showTripList(ArrayList())
                return@Observer
            }
            // Items are cleared for every non-null response. Code 200 fills the list (a null list
            // shows the empty state), 429 only shows a toast, and other codes do nothing more.
            adapter.clearItems()

            when (kb.returnCode) {
                200 -> showTripList(kb.list ?: ArrayList())
                429 -> activity?.let {
                    showToast(
                        it,
                        R.string.too_many_request,
                        true
                    )
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Any OK result replaces the whole filter with the returned "newFilterModel", whatever the
        // request code (1 from the queue signal, 2 from the custom date).
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        marketFilter = data?.getSerializableExtra("newFilterModel") as CurrentMarketFilter
        // fetch the result from the filter activity
        swipe_refresh_list.isRefreshing = true  // display the progress bar
        fetchTrips()
    }

    private fun setupRecyclerView() {
        // Row taps open DeliveryActivity for bookings with deliveryInfo, otherwise
        // MarketPlaceDetailActivity, but only when the presenter reports car-hailing status true;
        // false or null shows the not-activated toast.
        adapter = BookTripsAdapter(presenter!!, this,{ booking ->
            if (presenter!!.getCarHailingStatus() == true) {
                if (booking.deliveryInfo != null) {
                    startActivity(DeliveryActivity.createIntent(context!!, booking))
                } else {
                    startActivity(
                        MarketPlaceDetailActivity.createIntent(
                            context!!,
                            booking
                        )
                    )
                }
            } else {
                activity?.let {
                    showToast(
                        it,
                        R.string.error_account_not_activated,
                        true
                    )
                }
            }
        })
        adapter.setHasStableIds(true)
        lvMarket.adapter = adapter
        lvMarket.layoutManager = LinearLayoutManager(
            activity!!,
            LinearLayoutManager.VERTICAL,
            false
        )
        // The header decoration is kept in a variable so the data observer below can invalidate it
        // on every onChanged.
        val itemDecoration = HeaderItemDecoration(adapter)
        lvMarket.addItemDecoration(itemDecoration)
        lvMarket.addItemDecoration(
            DividerDecoration(activity!!)
        )
        lvMarket.addOnScrollListener(object :
            androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // When firstVisibleItemPosition plus visibleItemCount equals totalItemCount, the
                // list is at the bottom and the badge counter resets; a null visibleItemCount
                // matches only a null totalItemCount.
                if (adapter.totalCount == 0) return
                val visibleItemCount: Int? = recyclerView.layoutManager?.K()
                val totalItemCount: Int? = recyclerView.layoutManager?.Z()
                val firstVisibleItemPosition =
                    (recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager)
                        .b2()
                if (totalItemCount == visibleItemCount?.let { visibleItemCount ->
                        firstVisibleItemPosition + visibleItemCount
                    }) {
                    // Has scrolled to bottom
                    newTripCount = 0
                }
            }
        })
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                itemDecoration.invalidate()
            }
        })
        // Pull-to-refresh reloads using the cached location, if there is one.
        swipe_refresh_list.setOnRefreshListener {
            val color = R.color.colorPrimary
            swipe_refresh_list.setColorSchemeResources(color, color, color)
            fetchTrips()
        }

        // Register the click event for custom date filter
        setOnClick(rdbCustom) {
            ignoreChecked = false
            startActivityForResult(
                MarketFilterActivity.createIntent(
                    activity!!,
                    FilterModel(2, marketFilter)
                ), 2
            )
        }

        // Every branch below resets ignoreChecked to false, so the flag stays true only for an
        // unlisted id, and then swallows the next change.
        rdgDate.setOnCheckedChangeListener { _, checkedId ->
            if (ignoreChecked) {
                ignoreChecked = false; return@setOnCheckedChangeListener
            }
            ignoreChecked = true
            when (checkedId) {
                -1 -> {
                    ignoreChecked = false
                }

                R.id.rdbToday -> {
                    // Clears the red dot and drops custom dates so buildDateRange uses today,
                    // reloads, then lets syncToday post a check request if no pickup flag remains.
                    rdbToday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    pickupToday = false
                    swipe_refresh_list.isRefreshing = true
                    ignoreChecked = false
                    marketFilter.arrayDate.clear()
                    fetchTrips()
                    view1.hide(); view2.show()
                    syncToday()
                }

                R.id.rdbTomorrow -> {
                    rdbTomorrow.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    pickupTomorrow = false
                    swipe_refresh_list.isRefreshing = true
                    ignoreChecked = false
                    marketFilter.arrayDate.clear()
                    fetchTrips()
                    view1.hide(); view2.hide()
                    syncToday()
                }

                // Selecting Custom shows view1, hides view2 and opens the filter screen; trips
                // reload only when that screen returns OK.
                R.id.rdbCustom -> {
                    ignoreChecked = false
                    view1.show(); view2.hide()
                    startActivityForResult(
                        MarketFilterActivity.createIntent(
                            activity!!,
                            FilterModel(2, marketFilter)
                        ), 2
                    )
                }
            }
        }
        setOnClick(
            tvNewTrips
        ) {
            tvNewTrips.hide()
            // Scrolls toward the end of the list and hides the badge, but does not reset
            // newTripCount.
            lvMarket.smoothScrollToPosition(adapter.totalCount)
        }
    }

    override fun onResume() {
        super.onResume()
        // presenter.postTriggerFlag runs 2 s after each resume, and only if the view exists at
        // that moment.
        view?.postDelayed({
            presenter?.postTriggerFlag()
        }, 2000L)
        // Restarting with delay 0 fetches immediately; on the first resume refreshOnResume is
        // false, and polling waits for requestLocationOnce.
        if (refreshOnResume) {
            scheduleAutoRefresh(0)
        }
        refreshOnResume = false
    }

    override fun onStop() {
        super.onStop()
        // refreshOnResume is set only when a live timer was disposed here.
        if (refreshTimer != null && !refreshTimer!!.isDisposed) {
            refreshTimer!!.dispose()
            refreshOnResume = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
