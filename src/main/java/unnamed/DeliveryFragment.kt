/*
 * Shows one delivery booking to a driver and lets them accept it or start it, with a map of its
 * stops and an info panel of payment, timing and parties. onViewCreated connects presenter
 * LiveData to handler methods, then either refreshes the booking from the presenter or binds the
 * injected one at once. Both paths end in loadMapAtLocation and bindBookInfo. Map work waits for a
 * location fix and map readiness: markers are drawn first, then a cached route is drawn, or one is
 * requested and drawn when its LiveData posts. Accept and start go through presenter calls whose
 * results return through the observers to handleBookResponse and handleStatusResponse.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.Observer

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import com.woma.driver.R

import kotlinx.android.synthetic.main.delivery_frag.*

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

/**
 * Built by injection and driven through presenter, whose many !! uses throw if it is null when the
 * view is set up or a button is pressed.
 */
class DeliveryFragment @Inject constructor() : BaseFragment<DeliveryViewModel>() {

    /**
     * Booking being shown. onViewCreated stops early when it is null, and the book-info observer
     * replaces it with the refreshed copy.
     */
    @Inject
    @JvmField
    var book: Booking2? = null

    private var behavior: QUpBottomSheetBehavior<*>? = null
    private var menuNavigate: MenuItem? = null
    /**
     * Becomes true once a map has reported ready, after which loadMapAtLocation does nothing, so a
     * refreshed booking reuses the existing map.
     */
    private var locating: Boolean = false
    private var pickupMarker: MapMarker<Any>? = null
    private var merchantMarker: MapMarker<Any>? = null
    /**
     * Recipient markers from the last draw, removed at the start of the next draw so repeated
     * draws do not stack markers.
     */
    private var recipientMarkers: ArrayList<MapMarker<Any>>? = null
    /**
     * Route stored by the route observer; drawDeliveryMarkers redraws it instead of requesting a
     * new one.
     */
    private var routeInfo: DirectionsRoute? = null
    /**
     * Set by the distance observer and compared with the balance when accepting; it stays 0.0
     * until a result arrives.
     */
    private var distance: Double = 0.0
    /**
     * Holds polylines of either map type, which is why the element type is Any and clearPolylines
     * tests each type.
     */
    private var polylines: ArrayList<Any> = ArrayList()

    companion object {
        // Matched in onActivityResult to pick out the face-mask screen's result.
        private const val FACE_MASK_REQUEST_CODE = 0x69
    }

    fun setLocating(locating: Boolean) {
        this.locating = locating
    }

    override val layoutResId: Int
        get() = R.layout.delivery_frag

    /**
     * With a minimum start value, the message includes it, narrowed to Int and formatted by
     * DateUtils.formatDuration. Without one, a generic message is shown. handleStatusResponse
     * calls this for codes 5 and 6.
     */
    fun showStartEarlyError(minStartReservation: Long?) {
        val error = if (minStartReservation != null)
            getString(
                R.string.error_not_allow_start_trip_early, DateUtils.formatDuration(
                    minStartReservation.toInt(), context!!
                )
            )
        else getString(R.string.error_not_allow_start_trip)
        activity?.let { showMessage(it, error) }
    }

    /**
     * Fallback for any start-job return code that is not handled, a null response included.
     */
    fun finishWithError() {
        activity?.showErrorRes(
            R.string.error_cancel_job, false
        )
        activity?.finish()
    }

    /**
     * The !! turns a null icon from createIconBitmap into an exception. index is passed only for
     * numbered recipient markers.
     */
    private fun createMarkerBitmap(resId: Int, index: Int? = null): Bitmap {
        return createIconBitmap(context!!, resId, index)!!
    }

    /**
     * A null currency falls back to "USD". The result comes back through getMenuItemsLiveData.
     */
    private fun loadMenu(menuId: String?, currencyISO: String?) {
        presenter!!.loadMenuItems(menuId, currencyISO ?: "USD")
    }

    /**
     * position comes from the party rows: 0 for a merchant, the list index for a recipient.
     */
    private fun openPackageInfo(booking: Booking2, position: Int?) {
        startActivity(PackageInfoActivity.createIntent(context!!, booking, position))
    }

    /**
     * Runs for each accept-order result. bookId is the display form, for example id 123 becomes
     * "#123", and is used in the error texts.
     */
    private fun handleBookResponse(response: AcceptResponse) {
        val bookId = String.format("#%s", book?.bookId)
        when (response.returnCode) {
            // For a reservation, the booking is marked with updateStatus 2 and broadcast, and
            // reminder events are added before the confirm dialog. The screen closes only from the
            // confirm action.
            200 -> if (book!!.isReservation) {
                book!!.updateStatus = 2
                bus.post(BookUpdateEvent2(book!!))
                PushMessageHandler.addReminderEvent(
                    activity!!,
                    presenter!!.reminderTimes,
                    book!!
                )
                activity?.showConfirm(R.string.accept_order_ok) {
                    bus.post(FilterChangedEvent())
                    activity?.finish()
                }
            } else {
                // A non-reservation goes straight to the bookings screen for this id.
                // CloseScreenEvent is posted before that screen starts and this one finishes.
                activity?.apply {
                    bus.post(CloseScreenEvent())
                    startActivity(
                        BooksActivity.Launcher.newIntent(
                            this, book!!.bookId!!
                        )
                    )
                    finish()
                }
            }
            // Codes 301 to 311 each show one error message. Any code not listed falls through with
            // no action.
            301 -> activity?.showErrorRes(
                R.string.error_order_overlap, true
            )
            302 -> activity?.showErrorMessage(
                getString(R.string.error_limit_job, response.limit), true
            )
            303 -> activity?.showErrorMessage(
                getString(R.string.error_limit_job_per_day, response.limit), true
            )
            304 -> activity?.showErrorMessage(
                getString(
                    R.string.error_another_driver_accepted, bookId
                ), true
            )
            305 -> activity?.showErrorMessage(
                getString(
                    R.string.error_pax_canceled, bookId
                ), true
            )
            306 -> activity?.showErrorMessage(
                getString(
                    R.string.error_cc_canceled, bookId
                ), true
            )
            307 -> activity?.showErrorMessage(
                getString(
                    R.string.error_job_timeout, bookId
                ), true
            )
            308 -> {
                activity?.showErrorRes(
                    R.string.market_error_balance, true
                )
            }
            309 -> activity?.showErrorMessage(
                getString(
                    R.string.error_wb_canceled, bookId
                ), true
            )
            310 -> activity?.showErrorMessage(
                getString(
                    R.string.error_timeout_canceled, bookId
                ), true
            )
            311 -> activity?.showErrorRes(
                R.string.error_driver_is_book_off_2, true
            )
        }
    }

    // Collapses the package sheet or leaves the map view; true when handled.
    override fun isLoadingEnabled(): Boolean {
        // The sheet check comes first. With the sheet expanded and the map visible, one call only
        // collapses the sheet, and a second call hides the map.
        return if (behavior != null && behavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            true
        } else {
            if (map.isShown) {
                showBookInfo()
                true
            } else
                false
        }
    }

    /**
     * A null response has a null returnCode and reaches the else branch, which shows an error and
     * finishes. Code 1 opens the bookings screen the same way an accepted non-reservation does.
     */
    private fun handleStatusResponse(response: StatusResponse?) {
        when (response?.returnCode) {
            1 -> activity?.apply {
                bus.post(CloseScreenEvent())
                startActivity(BooksActivity.Launcher.newIntent(this, book!!.bookId!!))
                finish()
            }

            2 -> activity?.showErrorRes(
                R.string.error_has_other_job, false
            )

            3 -> activity?.showErrorRes(
                R.string.error_driver_is_book_off_2, false
            )

            5 -> showStartEarlyError(null)

            6 -> showStartEarlyError(response?.minStartReservation)

            else -> finishWithError()
        }
    }

    /**
     * A null detail leaves the current rows. Otherwise all rows are replaced, and items whose
     * validData is false are skipped.
     */
    private fun showPackageItems(menuDetail: MenuDetail?) {
        menuDetail?.let {
            viewPackageInfo.removeAllViews()
            it.data?.forEach { item ->
                if (item.validData) {
                    val row = ModifierRowFactory.create(item, activity!!)
                    viewPackageInfo.addView(row.getView())
                }
            }
        }
    }

    /**
     * Observers are registered before the presenter calls further down that post to them. A book
     * with status 3 or 15 is sent to the bookings screen before anything else is set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        if (book == null) return
        if (arrayOf(3, 15).contains(book?.status)) {
            activity!!.apply {
                bus.post(CloseScreenEvent())
                startActivity(BooksActivity.Launcher.newIntent(this, book!!.bookId!!))
                finish()
            }
            return
        }

        // setupObservers
        presenter!!.apply {
            // Each observer is tied to viewLifecycleOwner, so it stops with the view and is added
            // again if the view is recreated.
            getAcceptOrderLiveData().observe(
                viewLifecycleOwner,
                Observer { handleBookResponse(it) })
            getStartJobLiveData().observe(
                viewLifecycleOwner,
                Observer { handleStatusResponse(it) })
            // The route is stored before drawing, so a later drawDeliveryMarkers redraws it rather
            // than requesting again.
            getRouteLiveData().observe(viewLifecycleOwner, Observer { result ->
                routeInfo = result
                drawPolyline(result)
            })
            getMenuDetailLiveData().observe(viewLifecycleOwner, Observer { result ->
                result?.let { showPackageItems(result) }
            })
            getDistanceResultLiveData().observe(viewLifecycleOwner, Observer { result ->
                result?.let { distance = result.distance }
            })
            // The click listener is attached only for a non-empty URL. The link opens in a custom
            // tab without a title, and errors from the launch are caught and ignored.
            getMenuItemsLiveData().observe(viewLifecycleOwner, Observer { url ->
                if (!url.isNullOrEmpty()) {
                    imvDetailItemValue.setClickListener {
                        try {
                            val intentBuilder = CustomTabsIntent.Builder()
                            intentBuilder.setShowTitle(false)
                            val customTabsIntent = intentBuilder.build()
                            customTabsIntent.launchUrl(requireActivity(), Uri.parse(url))
                        } catch (e: Throwable) {
                        }
                    }
                }
            })
            // A null refresh closes the screen. Otherwise the new booking replaces book, and the
            // map and panel are rebuilt from it. requestRouteLocation is not called on this path.
            getBookInfoLiveData().observe(viewLifecycleOwner, Observer {
                if (it == null) {
                    activity?.finish()
                } else {
                    book = it
                    loadMapAtLocation()
                    bindBookInfo()
                }
            })
        }

        subtitle = String.format("#%s", book!!.bookId)
        // setup bottomSheet
        behavior = BottomSheetBehavior.from(frPackageInfoDetail) as QUpBottomSheetBehavior<*>
        behavior?.setSwipeEnabled(false)
        behavior?.let { sheet ->
            sheet.addStateCallback {
                // Expanded hides the navigate item and titles the screen for package details.
                // Collapsed restores the delivery title and the "#id" subtitle.
                when (behavior?.state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        menuNavigate?.isVisible = false
                        activityTitle = getString(R.string.package_details)
                        subtitle = ""
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        menuNavigate?.isVisible = true
                        setTitleForDelivery(book?.deliveryInfo)
                        subtitle = String.format("#%s", book!!.bookId)
                    }
                }
            }
        }

        // update book info
        if (activity?.intent?.getBooleanExtra("isFCM", false) == true || book?.isFCM == true) {
            // When isFCM is set on the intent or the booking, fresh book info is fetched and the
            // view is built in the book-info observer. Otherwise the injected booking is used
            // directly, and the distance to pickup is also measured.
            presenter!!.loadBookInfo(book?.bookId)
        } else {
            loadMapAtLocation()
            bindBookInfo()
            requestRouteLocation(book!!)
        }
    }

    /**
     * The map loads only after requestLocation answers, and a null fix still loads it with a null
     * centre. isAdded is checked in both callbacks because either may arrive after the fragment is
     * detached.
     */
    private fun loadMapAtLocation() {
        if (locating) return
        requestLocation { location ->
            val latLng = if (location != null) LatLng(location.latitude, location.longitude) else null
            if (!isAdded) return@requestLocation
            map.loadMap(
                childFragmentManager,
                presenter!!.mapProvider,
                latLng,
                object : QUpMap.OnMapReadyListener {
                    override fun onMapReady() {
                        if (!isAdded) return
                        try {
                            // Markers are drawn only here, once the map is ready to hold them.
                            // Errors during this setup are caught and ignored.
                            setLocating(true)
                            map.setRotateGesturesEnabled(false)
                            map.applyDefaultSettings()
                            drawDeliveryMarkers(book!!)
                        } catch (e: Throwable) {
                        }
                    }
                })
        }
    }

    /**
     * Draws pickup, recipient and merchant markers and collects coordinate strings. The origin is
     * the pickup; the destinations are the recipients in list order, then the first merchant. For
     * example, one pickup, two recipients and a merchant give origin P and destinations [R1, R2,
     * M].
     */
    private fun drawDeliveryMarkers(booking: Booking2) {
        booking.deliveryInfo?.apply {
            val des = arrayListOf<String>()
            val builder = LatLngBounds.Builder()
            map.setGestureEnable(true)

            // pickup marker
            var locationStart = ""
            pickup?.apply {
                if (!TextUtils.isEmpty(address?.address) && address?.geo != null) {
                    val geo = address?.geo
                    locationStart = address?.latLngString ?: ""
                    // Removes the marker from an earlier draw so redraws keep a single pickup
                    // marker.
                    pickupMarker?.remove()
                    val markerBuilder = MapMarker.Builder<Any>()
                    markerBuilder.icon(createMarkerBitmap(R.drawable.ic_marker_primary))
                    // Geo arrays hold longitude at index 0 and latitude at index 1. An address
                    // without geo gets no marker.
                    markerBuilder.latitude(geo!![1])
                    markerBuilder.longitude(geo[0])
                    pickupMarker = markerBuilder.build()
                    val addedMarker = map!!.getMarkerData(pickupMarker!!)
                    pickupMarker!!.markerData = addedMarker

                    builder.include(LatLng(geo[1], geo[0]))
                }
            }

            // recipient markers
            val recipients = this.recipients

            // Old recipient markers are removed first. With an empty list, the old list object is
            // kept, but its markers are already gone from the map.
            recipientMarkers?.forEach {
                it.remove()
            }
            if (!recipients.isNullOrEmpty()) {
                recipientMarkers = arrayListOf()
                val count = recipients.size
                // With more than one recipient, each marker is numbered index + 1, so three
                // recipients show 1, 2 and 3. A recipient without geo is skipped but still uses up
                // its number.
                recipients.forEachIndexed { index, recipientItem ->
                    recipientItem.address?.takeIf { it.geo != null }?.apply {
                        val position = latLng
                        des.add(latLngString)
                        recipientMarkers?.add(
                            addMarker(
                                if (count > 1) createMarkerBitmap(
                                    R.drawable.ic_marker_red_number, index + 1
                                ) else createMarkerBitmap(
                                    R.drawable.ic_marker_red
                                ), position
                            )
                        )
                        builder.include(position)
                    }
                }
            }

            // merchant marker
            val merchant = if (merchants.isNullOrEmpty()) null else merchants!![0]
            // Only the first merchant gets a marker and a destination entry.
            if (merchant != null) {
                merchant.apply {
                    if (!TextUtils.isEmpty(address?.address) && address?.geo != null) {
                        val geo = address?.geo
                        des.add(address?.latLngString ?: "")
                        merchantMarker?.remove()
                        val markerBuilder = MapMarker.Builder<Any>()
                        markerBuilder.icon(createMarkerBitmap(R.drawable.ic_marker_merchant))
                        markerBuilder.latitude(geo!![1])
                        markerBuilder.longitude(geo[0])
                        merchantMarker = markerBuilder.build()
                        val addedMarker = map!!.getMarkerData(merchantMarker!!)
                        merchantMarker!!.markerData = addedMarker
                        builder.include(LatLng(geo[1], geo[0]))
                    }
                }
            }

            // A stored route is redrawn. Otherwise the route is requested and drawn later by the
            // route observer.
            val route = routeInfo
            if (route != null) {
                drawPolyline(route)
            } else {
                // request direction
                presenter!!.displayRoute(
                    context!!,
                    locationStart,
                    des.toTypedArray()
                )
            }
        }
    }

    /**
     * Measures from the driver's current fix to the pickup. The origin string is "lat,lng", for
     * example "1.3,103.8". The pickup is added only with address text and geo, so without them an
     * empty destination array is sent. The result reaches distance through the distance observer.
     */
    private fun requestRouteLocation(booking: Booking2) {
        booking.deliveryInfo?.let { deliveryInfo ->
            requestLocation { location ->
                if (location != null && isAdded) {
                    val driverLocation =
                        "${location.latitude.toString()},${location.longitude.toString()}"
                    val des = arrayListOf<String>()

                    deliveryInfo.pickup?.let {
                        if (!TextUtils.isEmpty(it.address?.address) && it.address?.geo != null)
                            des.add(it.address?.latLngString ?: "")
                    }
                    presenter?.checkDistanceToPickUp(
                        context!!,
                        driverLocation,
                        des.toTypedArray()
                    )
                }
            }
        }
    }

    /**
     * Same build steps as the pickup and merchant markers, used here for recipients.
     */
    private fun addMarker(bitmap: Bitmap, latLng: LatLng): MapMarker<Any> {
        val markerBuilder = MapMarker.Builder<Any>()
        markerBuilder.icon(bitmap)
        markerBuilder.latitude(latLng.latitude)
        markerBuilder.longitude(latLng.longitude)
        val markerAdd = markerBuilder.build()
        markerAdd.markerData = map!!.getMarkerData(markerAdd)
        return markerAdd
    }

    /**
     * Removes each stored line from whichever map type created it.
     */
    fun clearPolylines() {
        for (polyline in polylines) {
            when (polyline) {
                is Polyline -> {
                    polyline.remove()
                }
                is com.tencent.tencentmap.mapsdk.maps.model.Polyline -> {
                    polyline.remove()
                }
            }
        }
    }

    /**
     * Replaces any earlier route line with the decoded overview polyline, then moves the camera to
     * the route bounds only when they are wide enough.
     */
    private fun drawPolyline(directionsRoute: DirectionsRoute?) {
        if (directionsRoute == null) {
            return
        }
        clearPolylines()
        val decodedPath = PolylineDecoder.decode(directionsRoute.overview_polyline!!)
        val encodedPath = ArrayList<LatLng>(decodedPath)

        // Draw the polyline
        val rectOptions = PolylineOptions().addAll(encodedPath)
        val polyLine = map.addPolyline(rectOptions)
        polyLine?.let { polylines.add(it) }

        val line = directionsRoute.bounds
        line?.apply {
            val northeast = line.northeast
            val southwest = line.southwest

            val res = FloatArray(1)
            Location.distanceBetween(
                northeast.latitude, northeast.longitude,
                southwest.latitude, southwest.longitude, res
            )
            // distanceBetween writes the corner-to-corner distance in metres to res[0]. The camera
            // moves only above 200, so a route whose corners are 150 m apart leaves the camera
            // where the map put it.
            if (res[0] > 200) {
                map.moveToBounds(line)
            }
        }
    }

    /**
     * A null order, or isShopForYou false or null, gives the delivery title.
     */
    private fun setTitleForDelivery(order: ShipmentOrder?) {
        if (order?.isShopForYou == true) {
            activityTitle = getString(R.string.shop_for_you)
        } else {
            activityTitle = getString(R.string.book_delivery)
        }
    }

    /**
     * Shows the info panel and hides the map, restoring the delivery title, the "#id" subtitle and
     * the navigate item.
     */
    private fun showBookInfo() {
        viewBookInfo.show()
        map.gone()

        setTitleForDelivery(book?.deliveryInfo)
        subtitle = String.format("#%s", book!!.bookId)
        menuNavigate?.isVisible = true
    }

    /**
     * Opposite of showBookInfo: the map is shown and the title becomes the pickup-time text from
     * tvTime, so bindBookInfo must have filled tvTime first.
     */
    private fun showPackageDetails() {
        viewBookInfo.gone()
        map.show()

        activityTitle = tvTime.text.toString()
        subtitle = ""
        menuNavigate?.isVisible = false
    }

    // override activity result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK from the face-mask screen continues into confirmStartJob; any other
        // result does nothing.
        if (requestCode == FACE_MASK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            confirmStartJob()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_navigate, menu)
        // Kept so the sheet callback and the view toggles can hide or show it. It is null until
        // the menu is created, and the ?. calls skip it before then.
        menuNavigate = menu.findItem(R.id.actionNavigate)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.actionNavigate -> {
                // The navigate action switches from the info panel to the map.
                showPackageDetails()
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Fills the info panel from the current book. Where blocks write the same views, the later
     * block's values remain.
     */
    private fun bindBookInfo() {
        book?.let { booking ->
            booking.apply {
                setTitleForDelivery(deliveryInfo)
                /*Payment type*/

                when {
                    // A paymentText of 0 hides the tag. Any other value is used as a string
                    // resource id, with the background chosen by isOfflinePayment.
                    paymentText == 0 -> {
                        tvMethod.gone()
                    }
                    else -> {
                        tvMethod.setText(paymentText)
                        if (isOfflinePayment)
                            tvMethod.background =
                                getDrawableCompat(activity!!, R.drawable.bg_tag_offline)
                        else
                            tvMethod.background =
                                getDrawableCompat(activity!!, R.drawable.bg_tag_online)
                    }
                }

                when {
                    // Founder-fund bookings always show fare. Others show totalWithoutPromo when
                    // the presenter reports verified, else fare, with null shown as 0.0.
                    isFounderFund -> tvAmount.text =
                        CurrencyFormatter.format(currencyISO, fare ?: 0.0)
                    else -> {
                        val fareToShow = when {
                            presenter!!.isVerified -> totalWithoutPromo
                            else -> fare
                        }
                        tvAmount.text =
                            CurrencyFormatter.format(
                                currencyISO,
                                fareToShow ?: 0.0
                            )
                    }
                }

                deliveryInfo?.apply {
                    // Cash on delivery loads the first recipient's menu.
                    if (cashOnDelivery == true) {
                        tvDeliveryMode.show()
                        tvDeliveryMode.text = getString(R.string.cod)
                        tvDeliveryMode.background =
                            getDrawableCompat(activity!!, R.drawable.bg_tag_cod)

                        viewItemValue.show()
                        tvItemValue.text = totalAmountCOD
                        tvItemValue.setTextColor(Color.parseColor("#CAEDC9"))
                        loadMenu(
                            recipients?.firstOrNull()?.menuData?.menuId,
                            booking.currencyISO
                        )
                    }

                    // Runs after the cash-on-delivery block, so when both flags are true the
                    // pickup text, colour and amount remain. loadMenu is then called twice, the
                    // second time with the first merchant's menu.
                    if (cashOnPickUp == true) {
                        tvDeliveryMode.show()
                        tvDeliveryMode.text = getString(R.string.cop)
                        tvDeliveryMode.background =
                            getDrawableCompat(activity!!, R.drawable.bg_tag_cop)

                        viewItemValue.show()
                        tvItemValue.text = totalAmountCOP
                        tvItemValue.setTextColor(Color.parseColor("#5AC8FA"))
                        loadMenu(
                            merchants?.firstOrNull()?.menuData?.menuId,
                            booking.currencyISO
                        )
                    }
                }

                /*Promo*/
                if (!promoValue.isNullOrEmpty()) {
                    // A founder-fund promo replaces the promo text and adds an icon. The icon
                    // opens a custom-scheme link only when the presenter's region is non-empty.
                    tvPromo.show()
                    if (isFounderFund) {
                        imvDetailFounderFund.show()
                        tvPromo.text =
                            getString(R.string.founder_fund)
                        imvDetailFounderFund.setClickListener {
                            if (presenter!!.region?.isNotEmpty() == true) {
                                val uri = "com.woma.driver.founder:"
                                val intent =
                                    Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                                startActivity(intent)
                            }
                        }
                    }
                } else {
                    // An empty or null promo collapses the row.
                    tvPromo.collapse()
                }

                /*Pick Up Time*/
                val calendar = Calendar.getInstance()
                // Without a pickup time, bookings with deliveryInfo get the today_asap text and
                // others get now.
                if (pickUpTime.isNullOrEmpty()) {
                    if (deliveryInfo != null)
                        tvTime.text = getString(R.string.today_asap)
                    else
                        tvTime.text = getString(R.string.now)
                } else {
                    val calendarPickUpTime = Calendar.getInstance()
                    // The stored time is parsed once for the day comparison and formatted
                    // separately, in the pickup timezone, for display.
                    calendarPickUpTime.timeInMillis = DateUtils.parseDateTime(pickUpTime!!).time
                    val realTime: String = DateUtils.formatPickUpTime(
                        pickUpTime!!,
                        pickup?.timezone,
                        presenter!!.isOnline
                    )
                    val today = calendar[Calendar.DAY_OF_MONTH]
                    val sameMonthYear = calendar[Calendar.MONTH] == calendarPickUpTime[Calendar.MONTH] &&
                            calendar[Calendar.YEAR] == calendarPickUpTime[Calendar.YEAR]
                    // Calendar is lenient by default, so day + 1 rolls past month end: 31 January
                    // becomes 1 February. sameMonthYear is taken before this roll, while the
                    // tomorrow test reads month and year after it.
                    calendar[Calendar.DAY_OF_MONTH] = today + 1
                    val tomorrow = calendar[Calendar.DAY_OF_MONTH]
                    // "Today" compares day, month and year; "tomorrow" the rolled day, month and year.
                    if (today == calendarPickUpTime[Calendar.DAY_OF_MONTH] && sameMonthYear)
                        tvTime.text =
                            getString(R.string.pick_up_today, realTime)
                    else if (tomorrow == calendarPickUpTime[Calendar.DAY_OF_MONTH]
                        && calendar[Calendar.MONTH] == calendarPickUpTime[Calendar.MONTH]
                        && calendar[Calendar.YEAR] == calendarPickUpTime[Calendar.YEAR]
                    )
                        tvTime.text =
                            getString(R.string.pick_up_tomorrow, realTime)
                    else
                        tvTime.text = realTime
                }

                // Adds the party rows, which may also request the package items.
                showDeliveryParties(booking)

                // Status 2 turns the button into start job; any other status offers accept.
                if (status != 2) {
                    btn_accept.text = getString(R.string.accept)
                    btn_accept.setClickListener {
                        // Accept needs a location fix. When distance exceeds the presenter balance
                        // (null counts as 0.0), a warning confirm comes first: distance 5.0 with
                        // balance 3.0 asks before acceptOrder, while 2.0 accepts at once. The
                        // result arrives in handleBookResponse.
                        requestLocation { location ->
                            if (location != null && isAdded) {
                                val currentBalance = presenter!!.balance ?: 0.0
                                if (distance > currentBalance) {
                                    activity?.apply {
                                        showWarningConfirm(R.string.warning_accept_job_far) {
                                            presenter!!.acceptOrder(booking, location)
                                        }
                                    }
                                } else {
                                    presenter!!.acceptOrder(booking, location)
                                }
                            }
                        }
                    }
                } else {
                    btn_accept.text = getString(R.string.start_job)
                    btn_accept.setClickListener {
                        confirmStartJob()
                    }
                }

            }
        }
    }

    /**
     * Rows are added only when recipients is non-null. Row numbers are 0 for the pickup and 1 for
     * every merchant, and recipient i gets i + 2, so the first recipient is 2. Call buttons show
     * only for status 2.
     */
    private fun showDeliveryParties(book: Booking2?) {
        book?.deliveryInfo?.apply {
            recipients?.let {
                val size = it.size
                val formatAddress = presenter!!.getCompletedCount()
                val showCall = book.status == 2
                if (pickup?.address != null) {
                    // Pick up
                    val businessView = DeliveryPartyView(
                        context!!,
                        pickup,
                        0,
                        formatAddress,
                        size,
                        showCall
                    ) {}

                    viewPersonalInfo.addView(
                        businessView
                    )
                }

                // Merchant
                merchants?.forEach { merchant ->
                    val bView = DeliveryPartyView(
                        context!!,
                        merchant,
                        1,
                        formatAddress,
                        size,
                        showCall
                    ) {
                        // Merchant rows open package info at position 0, and recipient rows open
                        // it at their own index.
                        openPackageInfo(book, 0)
                    }
                    viewPersonalInfo.addView(bView)
                }

                // Recipient
                recipients?.forEachIndexed { index, _recipient ->
                    val _view = DeliveryPartyView(
                        context!!,
                        _recipient,
                        index + 2,
                        formatAddress,
                        size,
                        showCall
                    ) {
                        openPackageInfo(book, index)
                    }
                    viewPersonalInfo.addView(_view)
                }

                when {
                    // With more than one recipient, the package-items panel is hidden. Otherwise
                    // one menu detail is requested, with the currency defaulting to "": the first
                    // merchant's for shop-for-you bookings, else the first recipient's. It returns
                    // through showPackageItems.
                    size > 1 -> {
                        viewPackageInfo.gone()
                    }
                    else -> {
                        // show package items
                        val menuData: ShipmentOrder.MenuData? =
                            if (isShopForYou == true) merchants?.get(0)?.menuData else recipients?.get(
                                0
                            )?.menuData
                        if (menuData != null) {
                            presenter!!.loadMenuDetail(menuData, book.currencyISO ?: "", 0)

                        }
                    }
                }

            }


        }
    }

    /**
     * When presenter.isNotShopForYou is true, the face-mask screen is opened first and the flow
     * returns here through onActivityResult.
     */
    private fun confirmStartJob() {
        if (book == null) return

        if (presenter!!.isNotShopForYou) {
            startActivityForResult(
                Intent(context, FaceMaskActivity::class.java),
                FACE_MASK_REQUEST_CODE
            )
            return
        }

        // pickUpTime must be set here, as !! throws on null. The time left is turned into seconds:
        // 90,000 ms ahead gives 90 for formatRemaining. A pickup now or past gives the plain
        // confirm.
        val timeStamp = DateUtils.parseDateTime(book!!.pickUpTime!!).time
        val remain = (timeStamp - Date().time)
        val message = if (remain > 0) {
            val distance = remain / 1000
            getString(
                R.string.confirm_till_start_job,
                DateUtils.formatRemaining(distance, 0, context!!)
            )
        } else {
            getString(R.string.confirm_start_job)
        }
        activity?.showConfirmWithAction(message) {
            // After confirmation a location fix is needed. startJob's result reaches
            // handleStatusResponse through the start-job observer.
            requestLocation { location ->
                if (location != null && isAdded) {
                    presenter!!.startJob(book, location)
                }
            }
        }
    }

    /**
     * Otto subscriber for BookUpdateEvent2, including the one handleBookResponse posts with
     * updateStatus 2, which is ignored here. Only events for this book's id count, and
     * updateStatus -1 or -2 shows the event message and then closes the screen.
     */
    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent2) {
        if (book?.bookId == event.book.bookId) {
            val updateStatus = event.book.updateStatus
            if (updateStatus == -2 || updateStatus == -1) activity
                ?.showMessageThen(event.book.msg) { activity?.finish() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
