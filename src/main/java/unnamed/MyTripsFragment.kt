/*
 * Shows the driver's bookings and intercity trips in one swipe-to-refresh list, and handles
 * opening and cancelling them. The presenter's bookings LiveData feeds showTrips, which merges
 * both lists into the adapter or shows the empty-state views. Loads are started through loadTrips
 * from onViewCreated, from swipe refresh and from bus events. A cancelled item waits in
 * pendingTrip until a cancel response or a book status event replaces it in the adapter. Every
 * full adapter refresh runs a data observer that rebuilds the headers and marks items starting
 * soon or later as active.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import unnamed.Trip
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.mivitra.lib.ui.TextView
import com.squareup.otto.Subscribe
import com.woma.driver.R
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds

class MyTripsFragment @Inject constructor() : BaseFragment<MainViewModel>() {

    override val layoutResId: Int get() = R.layout.my_trips_frag

    lateinit var adapter: BookTripAdapter
    /**
     * Passed with pageOffset to loadBookings on every load; the swipe refresh listener puts the
     * offset back to 0 before reloading.
     */
    private val pageSize = 20
    private var pageOffset = 0
    /**
     * Holds the Trip or Booking2 last chosen for cancellation, so that a later response or event
     * can call replaceItem on it.
     */
    private var pendingTrip: Any? = null

    private var refreshing = false
    private var showNoConfirmed = false

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // True only when getVehicle returns a non-null value whose hashCode is not 0; the
        // empty-state code uses it to pick between the no-confirmed image and the
        // no_trip_was_found text.
        showNoConfirmed = presenter!!.getVehicle() != null && (presenter!!.getVehicle()?.hashCode() ?: 0)  != 0
        // LiveData calls this observer only once the view lifecycle is started, and by then
        // setupRecyclerView below has set the lateinit adapter that showTrips uses.
        presenter!!.getBookingsLive().observe(viewLifecycleOwner, object : Observer<TripReservations?> {
            override fun onChanged(result: TripReservations?) {
                showTrips(result)
            }
        })
        setupRecyclerView()
        reloadTrips()
    }

    /**
     * Off duty, the fleet's support phone (getSupportUrl) is dialled directly. On duty, the dialog
     * receives both it and getDriverPhone.
     */
    private fun callSupport() {
        val phone = presenter!!.getSupportUrl()
        if (presenter!!.isOnDuty()) {
            showCallDialog(presenter!!.getDriverPhone(), phone, getString(R.string.help_centre))
        } else
            dialPhone(phone)
    }

    private fun confirmCancelBooking(bookId: String) {
        // Returns quietly when there is no presenter or the presenter knows no booking with this
        // id.
        val book = presenter?.getBookingById(bookId) ?: return
        if (book.deliveryInfo != null) {
            activity?.let {
                val confirmMessage = getString(R.string.confirm_cancel_job)
                it.showConfirmDialog(confirmMessage) {
                    // Delivery jobs always cancel with type 1, whatever their pricingType.
                    presenter!!.cancelBooking(bookId, 1)
                }
            }
        } else {
            // For example, with pickUpTime null, pricingType 2 and a pending trip, the wod message
            // is chosen; any set pickUpTime gives the plain message.
            val confirmMessage = when {
                book.pickUpTime != null -> getString(R.string.confirm_cancel_booking)
                book.pricingType != 1 -> if (presenter!!.hasPendingTrip())
                    getString(R.string.confirm_cancel_booking_wod)
                else
                    getString(R.string.confirm_cancel_booking)
                else -> getString(R.string.confirm_cancel_booking)
            }
            activity?.let {
                it.showConfirmDialog(confirmMessage) {
                    presenter!!.cancelBooking(bookId, book.pricingType)
                }
            }
        }
    }

    private fun cancelTrip(bookId: String) {
        // Each call registers a new observer on the returned LiveData for the view's lifetime.
        val tripData = presenter!!.observeTripDetail(bookId)
        tripData.observe(viewLifecycleOwner, object : Observer<CancelTripResponse> {
            override fun onChanged(response: CancelTripResponse) {
                // Code 1 swaps pendingTrip in the adapter and posts TripCancelledEvent; code 0
                // shows the overtime toast; other codes are ignored.
                when(response.code){
                    1 -> {
                        pendingTrip?.let {
                            adapter.replaceItem(it)
                            adapter.notifyDataSetChanged()
                            bus.post(TripCancelledEvent())
                            updateEmptyState()
                        }
                    }
                    0 -> {
                        activity?.showToast(R.string.error_cancel_trip_overtime)
                    }
                }
            }
        })
    }

    private fun showTrips(result: TripReservations?) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).let {
            // An active spinner marks a reload, so old rows are dropped before the new result is
            // drawn; the spinner is always stopped after.
            if (it.isRefreshing) {
                adapter.clear()
            }
            it.isRefreshing = false
        }
        // For example, two bookings and one intercity trip give three items, bookings first; a
        // null result or two empty lists take the empty branch.
        if (result != null && (!result.bookReservation.isNullOrEmpty() || !result.intercityTrip.isNullOrEmpty())) {
            requireView().findViewById<View>(ViewIds.tvNoMyTrips).hide()
            requireView().findViewById<View>(ViewIds.imvNoConfirmed).hide()
            val items = ArrayList<Any>()
            result.bookReservation?.takeIf { it.isNotEmpty() }?.let {
                items.addAll(it)
            }
            result.intercityTrip?.takeIf { it.isNotEmpty() }?.let {
                items.addAll(it)
            }
            updateTripList(items)
        } else {
            requireView().findViewById<View>(ViewIds.tvNoMyTrips).show()
            requireView().findViewById<View>(ViewIds.imvNoConfirmed).show()
            // When not logged in or showNoConfirmed is false, the text is replaced; otherwise its
            // layout text stays.
            if (!presenter!!.isLoggedIn() || !showNoConfirmed) {
                requireView().findViewById<TextView>(ViewIds.tvNoMyTrips).text = getString(R.string.no_trip_was_found)
            }
            // Posts a count of 0 on empty results only; non-empty results post no event here.
            bus.post(TripsLoadedEvent(0))
        }
    }

    private fun loadTrips(isRefresh: Boolean) {
        presenter!!.loadBookings(pageSize, pageOffset, isRefresh)
    }

    private fun setupRecyclerView() {
        // In the callbacks, first is the tapped item and second tells whether the row is a Trip
        // schedule (true) or a booking (false).
        adapter = BookTripAdapter(presenter!!, onClick = {
            if (it.second) {
                val obj = it.first
                // A trip with no bookings falls through to the alert instead of opening the
                // schedule.
                if (obj is Trip && !obj.bookings.isNullOrEmpty()) {
                    startActivity(ScheduleDetailActivity.createIntent(activity!!,
                            obj.tripId!!, 1));
                    return@BookTripAdapter;
                }
                activity?.showAlert(R.string.no_booking_assigned_trip, true)
            } else {
                val item = it.first
                if (item is Booking2) {
                    if (item.deliveryInfo != null) {
                        startActivity(DeliveryActivity.createIntent(activity!!, item))
                    } else {
                        val intent = Intent(activity, TripDetailActivity::class.java)
                        // TripDetailActivity receives the booking id under this extra key, not the
                        // whole booking.
                        intent.putExtra("eventAssignReservation", item.bookId)
                        startActivity(intent)
                    }
                }
            }
        }, onCancel = {
            adapter.notifyDataSetChanged()

            if (it.second) {
                val message = R.string.confirm_cancel_trip
                activity?.showDialog(message, R.string.cancel_this_trip,
                        R.string.keep_trip, {
                    if(it.first is Trip){
                        val trip = it.first as Trip
                        cancelTrip(trip.tripId!!)
                        pendingTrip = trip
                    }
                }, {
                })
            } else {
                if(it.first is Booking2){
                    pendingTrip = it.first
                    confirmCancelBooking((it.first as Booking2).bookId!!)
                }
            }
        })
        // RecyclerView refuses to change stable-id mode once the adapter has observers, so this
        // must come before attaching it.
        adapter.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(ViewIds.rvMyTrips).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rvMyTrips).layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL , false)
        // The header decoration is added before the divider, so it draws first; the data observer
        // below refreshes it.
        val headerDecoration = HeaderItemDecoration(adapter)
        requireView().findViewById<RecyclerView>(ViewIds.rvMyTrips).addItemDecoration(headerDecoration)
        val dividerDecoration = DividerItemDecoration(activity, RecyclerView.VERTICAL)
        dividerDecoration.setDrawable(activity!!.loadDrawable(R.drawable.line_divider_8)!!)
        requireView().findViewById<RecyclerView>(ViewIds.rvMyTrips).addItemDecoration(dividerDecoration)
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Runs only on full-change notifications, which is what every notify call in this
            // class sends.
            override fun onChanged() {
                headerDecoration.updateHeaders()
                var pickUpAt: String? = null
                // pickUpAt is not reset per item, so an item that is neither Trip nor Booking2 reuses
                // the previous item's time. setActiveIndex is called for every qualifying index,
                // in list order.
                adapter.items.forEachIndexed { index, item ->
                    when(item){
                        is Trip -> {
                            pickUpAt = item.startTime
                        }
                        is Booking2 -> {
                            pickUpAt = item.pickUpTime
                        }
                    }
                    pickUpAt?.let {
                        if(it.isNotEmpty()){
                            val pickUpAtTime = DateUtils.parseDate(it).time
                            val today = System.currentTimeMillis()
                            // For example, a pickup 4 minutes ago gives -240000 and is marked; one
                            // 6 minutes ago gives -360000 and is not.
                            val diff = pickUpAtTime - today
                            // Items starting no earlier than five minutes ago are marked active
                            if(diff > -300000L)
                                adapter.setActiveIndex(index)
                        }
                    }
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageOffset = 0
                refreshing = true
                // The same primary colour is passed three times, so the spinner never changes
                // colour.
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
                loadTrips(true)
            }
        })
    }

    private fun updateTripList(trips: List<Any>) {
        // An empty list leaves the adapter and list visibility untouched.
        if (trips.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.rvMyTrips).show()
            adapter.clear()
            adapter.addItems(trips)
            adapter.notifyDataSetChanged()
        }
    }

    private fun updateEmptyState() {
        // Checks the adapter as it is when called, so right after loadTrips it still reflects the
        // previous contents; showTrips sets the views again when the result arrives.
        if (!adapter.isEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvNoMyTrips).hide()
            requireView().findViewById<AppCompatImageView>(ViewIds.imvNoConfirmed).hide()
        } else {
            requireView().findViewById<TextView>(ViewIds.tvNoMyTrips).show()
            if (presenter!!.isLoggedIn() && showNoConfirmed)
                requireView().findViewById<AppCompatImageView>(ViewIds.imvNoConfirmed).show()
            else
                requireView().findViewById<TextView>(ViewIds.tvNoMyTrips).text = getString(R.string.no_trip_was_found)
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe
    fun onTripEvent(event: Trip) {
        // Sets no spinner, so showTrips will not clear first; updateTripList still replaces the
        // rows if the result is non-empty.
        loadTrips(true)
        requireView().findViewById<TextView>(ViewIds.tvNoMyTrips).hide()
        requireView().findViewById<AppCompatImageView>(ViewIds.imvNoConfirmed).hide()
    }

    @Subscribe
    fun onScheduleRefreshEvent(event: ScheduleEvent) {
        // Turning the spinner on first makes showTrips clear the adapter before showing the
        // reloaded result.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
        loadTrips(true)
    }

    @Subscribe
    fun onTripsChangedEvent(event: TripStartEvent) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
        loadTrips(true)
    }

    @Subscribe
    fun onSwipeRefreshEvent(event: SwipeRefreshEvent) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
        // Unlike the schedule and trip-start events, this passes false as the refresh flag, while
        // still clearing rows through the spinner.
        loadTrips(false)
    }

    @Subscribe
    fun onBookStatusEvent(event: BookActionEvent){
        // Action 3 offers a support call, 2 replaces pendingTrip only after the user confirms the
        // dialog, and 4 replaces it at once; other actions only update the empty state.
        when(event.action){
            3 -> {
                clearPresenter()
                activity?.let {
                    val message = R.string.book_canceled_overtime
                    val positiveText = R.string.call
                    val negativeText = R.string.continue_ride
                    it.showDialog(message, positiveText, negativeText, {
                        callSupport()
                    },{
                    })
                }
            }
            2 -> {
                activity?.let {
                    val message = R.string.book_canceled_by_customer
                    it.showActionDialog(message) {
                        pendingTrip?.let {
                            adapter.replaceItem(pendingTrip!!)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            4 -> {
                clearPresenter()
                pendingTrip?.let {
                    adapter.replaceItem(pendingTrip!!)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Runs for every action, before any dialog answer, so action 2's replacement is not
        // reflected here.
        updateEmptyState()
    }

    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent){
        val book = event.book
        // -2, -1, 2 and 4 reload with the spinner; 1 and 3 update the book in place without a
        // reload; any other status only updates the empty state.
        when(book.updateStatus){
            -2, -1 -> {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
                loadTrips(true)
                updateEmptyState()
            }
            1, 3 -> {
                clearPresenter()
                adapter.updateBook(book)
                adapter.notifyDataSetChanged()
                updateEmptyState()
            }
            2 -> {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
                loadTrips(true)
                updateEmptyState()
            }
            4 -> {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
                loadTrips(true)
                updateEmptyState()
            }
            else ->
                updateEmptyState()
        }
    }

    @Subscribe
    fun onRefreshRequested(event: SyncRequestEvent) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = true
        loadTrips(false)
    }

    private fun reloadTrips() {
        loadTrips(false)
    }

    override fun onPause() {
        super.onPause()
        // The timer is stopped while paused and started again on resume, so it runs only while the
        // fragment is resumed.
        adapter.stopRefreshTimer()
    }

    override fun onResume() {
        super.onResume()
        // A full change here also reruns the data observer, so headers and active items are
        // recomputed against the current time.
        adapter.notifyDataSetChanged()
        adapter.startRefreshTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
