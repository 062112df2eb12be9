package unnamed

import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import com.woma.driver.R

class BookDetailFragment: BaseFragment<BooksViewModel>() {
    companion object Factory {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: ShipmentOrder.Stop?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", position)
            // Stop is passed with putSerializable, so it must stay Serializable. Keys here must
            // match the ones read back from the arguments.
            args.putSerializable("recipient", recipient)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var bookId: String
    private var tripId: String? = null
    private var recipient: ShipmentOrder.Stop? = null
    /**
     * This stays -1 until a drop number is assigned. It is used as the number on the marker for
     * trip books.
     */
    private var dropNumber = -1

    private var driverMarker: MapMarker<Any>? = null
    private var currentMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var extraDestinationMarkers: ArrayList<MapMarker<Any>>? = null
    private var userMarker: MapMarker<Any>? = null

    private var dialog: AlertDialog? = null

    private val items: MutableList<EmergencyContact> = mutableListOf()
    private var passengerPhone: String? = null

    private var isArrivalMode: Boolean = false
    private var isOnline: Boolean = false

    private var photoUri: Uri? = null
    private var tripPhotoPaths: ArrayList<String>? = null

    // Request code of the pending photo request, -1 when none
    private var pendingRequest: Int = -1

    private fun showNoticeTrip() {
        // A null presenter counts as SOS disabled.
        val sosEnabled = presenter?.isSosEnabled() == true
        val layout = requireView().findViewById<ConstraintLayout>(R.id.cst_sos)
        if (sosEnabled) {
            layout.visible()
        } else {
            layout.gone()
        }
    }

    private fun isDirectBook(book: Booking2): Boolean {
        // A direct book has neither a trip nor delivery info.
        return book.tripId.isNullOrEmpty() && book.deliveryInfo == null
    }

    private fun requestCurrentPosition() {
        requestLocation(NoShowLocationHandler(this))
    }

    private fun requestLocationUpdate() {
        requestLocation { location ->
            if (location != null && isAdded) {
                presenter?.noShowCountDown(bookId, tripId, location)
            }
        }
    }

    private fun callPassenger() {
        val book = loadBook() ?: return
        // VoIP is only offered for the passenger book itself, never for a recipient stop, which is
        // always dialled directly.
        val voipAvailable = recipient == null && book.isShowVoip(presenter!!.isTracking)
        if (voipAvailable) {
            showCallOptionDialog(book.voipAccount, passengerPhone, book.psgName, presenter!!.hasAssignedTrip(), book.bookId)
        } else {
            dialPhone(passengerPhone)
        }
    }

    private fun updateMapMarkers(latLng: LatLng) {
        val book = loadBook() ?: return
        requireView().findViewById<QUpMap>(R.id.map).moveCamera(latLng, false)

        if (currentMarker != null) {
            currentMarker?.setPosition(latLng.latitude, latLng.longitude)
        } else {
            currentMarker = addMarker(1, R.drawable.ic_driver, latLng)
        }

        val builder = LatLngBounds.Builder()

        // Old markers are removed before redrawing so that repeated calls don't stack duplicates
        // on the map.
        var iconD: Bitmap? = null
        extraDestinationMarkers?.forEach {
            it.remove()
        }
        destinationMarker?.remove()
        driverMarker?.remove()
        userMarker?.remove()

        destinationMarker = null
        driverMarker = null
        userMarker = null

        var secDestination: LatLng? = null
        var thirDestination: LatLng? = null
        when (book.status) {
            3, 17 -> {
                iconD = book.deliveryInfo?.let {
                    createMarkerBitmap(R.drawable.ic_marker_primary)
                } ?: run {
                    if (book.tripId.isNullOrEmpty()) {
                        createMarkerBitmap(R.drawable.ic_marker_primary)
                    } else {
                        createMarkerBitmap(R.drawable.ic_marker_green, dropNumber)
                    }
                }

                secDestination = book.deliveryInfo?.let { deliveryInfo ->
                    if (deliveryInfo.isShopForYou()) {
                        if (deliveryInfo.cashOnPickUp) {
                            deliveryInfo.pickup?.address?.latLng
                        } else {
                            deliveryInfo.merchants?.firstOrNull()?.address?.latLng
                        }
                    } else {
                        deliveryInfo.pickup?.address?.latLng
                    }
                } ?: run {
                    book.pickup!!.latLng
                }
                thirDestination = null
            }
            4 -> {
                // Only a null or empty extraDestination reaches the run branch. The let block ends
                // in an if without else, so it returns Unit and never null.
                book.extraDestination?.takeIf { it.isNotEmpty() }?.let {
                    // With an extra stop, the final destination is numbered 2 and the first extra
                    // stop is numbered 1. The first stop is drawn only until it is dropped, and a
                    // null isDropped() counts as not dropped.
                    iconD = createMarkerBitmap(R.drawable.ic_marker_red_number, 2)
                    if (it[0].isDropped() != true) {
                        thirDestination = it[0].latLng
                        driverMarker = addBitmapMarker(createMarkerBitmap(R.drawable.ic_marker_red_number, 1), thirDestination!!)
                    }
                } ?: run {
                    iconD = if (book.tripId.isNullOrEmpty()) {
                        createMarkerBitmap(R.drawable.ic_marker_red)
                    } else {
                        createMarkerBitmap(R.drawable.ic_marker_red_number, dropNumber)
                    }
                    thirDestination = null
                }

                secDestination = book.destination?.latLng
            }
            14 -> {
                var currentRecipient: ShipmentOrder.Stop? = null
                val stops = book.deliveryInfo?.recipients ?: listOf()
                if (book.deliveryInfo != null) {
                    // The current stop is matched by order. If no stop matches, secDestination
                    // stays null and no destination marker is drawn or framed.
                    currentRecipient = stops.find { it.order == recipient?.order }
                }
                val totalStops = book.deliveryInfo?.recipients?.size ?: 0
                // With more than one recipient, every recipient marker is added to the bounds and
                // the current one is numbered with dropNumber.
                iconD = if (totalStops > 1) {
                    addRecipientMarkers(book, builder)
                    createMarkerBitmap(R.drawable.ic_marker_red_number, dropNumber)
                } else {
                    createMarkerBitmap(R.drawable.ic_marker_red)
                }
                secDestination = currentRecipient?.address?.latLng
            }
            15 -> {
                iconD= createMarkerBitmap(R.drawable.ic_marker_merchant)
                secDestination = book.deliveryInfo?.merchants?.firstOrNull()?.address?.latLng
            }
        }

        // While status is 4, the shared location of the passenger is not shown.
        if (book.status != 4) {
            showSharedLocation(book)
        }

        // Route markers are only added for books that belong to a trip.
        if (!book.tripId.isNullOrEmpty()) {
            addRouteMarkers(builder)
        }

        // Nothing is drawn or framed unless both a destination and an icon were set. Statuses
        // other than 3, 4, 14 and 15 leave both null.
        secDestination?.let { destinationC ->
            iconD?.let { iconC ->
                destinationMarker = addBitmapMarker(iconC, destinationC)

                builder.include(latLng)
                builder.include(destinationC)
                thirDestination?.let {
                    builder.include(it)
                }
                // userMarker was cleared above, so it is framed only if showSharedLocation set it
                // again.
                userMarker?.let {
                    builder.include(LatLng(it.latitude, it.longitude))
                }

                val result = FloatArray(1)
                // distanceBetween writes metres into result[0]. The view is refitted to the bounds
                // only when the destination is more than 200 m away. When it is closer, the camera
                // stays centred on latLng from the moveCamera call above.
                android.location.Location.distanceBetween(latLng.latitude, latLng.longitude, destinationC.latitude, destinationC.longitude, result)
                if (result[0] > 200) {
                    val bounds = builder.build()
                    requireView().findViewById<QUpMap>(R.id.map).moveToBounds(bounds)
                }
            }
        }
    }

    private fun openHelpCentre() {
        val number = presenter!!.countryCode
        if (presenter!!.isBookVerified()) {
            showCallOptionDialog(presenter!!.driverName, number, getString(R.string.help_centre))
        } else {
            dialPhone(number)
        }
    }

    private fun animateDriverMarker(latLng: LatLng) {
        currentMarker?.data?.let {
            MarkerAnimator(it).animate(latLng)
        }
    }

    @Subscribe
    fun onActionEvent(event: BookActionEvent) {
        when (event.actionType) {
            // Action type 1 is a no-op so it does not fall into the reload in the else branch.
            1 -> {
            }
            2 -> {
                activity?.let { activity ->
                    showInfoDialog(activity, R.string.book_canceled_by_customer) {
                        refreshMap()
                    }
                }
            }
            3 -> showOvertimeDialog()
            4 -> {
                // Dialogs are hidden before leaving so none are left showing over the main screen.
                hideAllDialogs()
                goToMainActivity()
            }
            else -> presenter!!.reloadBook(bookId)
        }
    }

    private fun refreshMap() {
        loadBook()?.let { book ->
            bindBooking(book)
        }
    }

    private fun openMessages() {
        startActivityForResult(MessagesActivity.createIntent(context!!, bookId), 1001)
    }

    private fun onDetailChanged() {
        activity?.let { activity ->
            showInfoDialog(activity, R.string.book_detail_changed) {
                loadBook()?.let {
                    if (it.tripId.isNullOrEmpty()) {
                        refreshMap()
                    } else {
                        showNotice(bookId)
                    }
                }
            }
        }
    }

    private fun onNavigateBack() {
        if (tripId.isNullOrEmpty()) {
            goToMainActivity()
            return
        }
        showTripBooks(bookId)
    }

    private fun forwardBookAction(book: Booking2, location: android.location.Location, recipient: ShipmentOrder.Stop?, photoPath: String) {
        presenter!!.callArrived(book, location, recipient, photoPath)
    }

    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent2) {
        val book = event.book
        // Updates for other books, or while activityMode is not 3, are ignored.
        if (book.bookId == bookId && activityMode == 3) {
            clearPresenter()
            when (book.updateStatus) {
                1 -> {
                    bindBooking(book)
                    if (book.msg.isNotEmpty()) {
                        activity?.let { activity ->
                            showMessageDialog(activity, book.msg)
                        }
                    }
                }
                3 -> {
                    clearPresenter()
                    activity?.let { activity ->
                        showTwoButtonDialog(activity, book.msg, R.string.call, R.string.continue_ride, {
                            stopTracking()
                        }, {
                            openBook(bookId)
                        })
                    }
                }
                -2, -1 -> {
                    activity?.let { activity ->
                        showOkDialog(activity, book.msg) {
                            if (isDirectBook(book)) {
                                refreshMap()
                            } else {
                                showNotice(bookId)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun confirmDelivery(book: Booking2, location: Location) {
        if (book.deliveryPhotos.isNullOrEmpty()) {
            // A delivery photo has to be taken first
            pendingRequest = 1234
            val string = getString(R.string.book_delivery)
            takePhoto(string, true)
            return
        }
        presenter!!.completeDelivery(book, location, recipient)
    }

    @Subscribe
    fun onLocationUpdate(location: android.location.Location) {
        // Location updates are ignored while offline. The driver marker is created on the first
        // update if it does not exist yet.
        if (!isOnline) {
            return
        }
        val latLng = LatLng(location.latitude, location.longitude)
        if (currentMarker == null) {
            currentMarker = addMarker(1, R.drawable.ic_driver, latLng)
        }
        animateDriverMarker(latLng)
    }

    private fun confirmDropOff(book: Booking2, location: Location) {
        // The leading space lets the message read correctly whether or not a name is present.
        val psgName = if (book.psgName.isNullOrEmpty()) "" else " " + book.psgName
        activity?.let { activity ->
            val message = getString(R.string.confirm_drop_off, psgName)
            showConfirmDialog(activity, message) {
                presenter?.dropOff(bookId, location)
            }
        }
    }

    @Subscribe
    fun onShareLocationResponse(response: ShareLocationResponse) {
        // Responses for other bookings are ignored.
        if (response.bookId != bookId) {
            return
        }
        loadBook()?.let { book ->
            if (!book.isShareLocation) {
                userMarker?.remove()
                userMarker = null
            } else {
                if (userMarker == null) {
                    if (isOnline) {
                        showSharedLocation(book)
                    }
                } else {
                    val geo = book.geo
                    if (geo != null) {
                        // The blue dot shows a live share, and the grey dot shows one that has
                        // timed out.
                        val drawable = if (!book.isShareTimeout) R.drawable.ic_bluedot else R.drawable.ic_greydot
                        userMarker!!.setIcon(drawable)
                        // geo holds longitude at index 0 and latitude at index 1, so the indices
                        // are swapped to build LatLng(lat, lng).
                        MarkerAnimator(userMarker!!.data!!).animate(LatLng(geo[1], geo[0]))
                    }
                }
            }
        }
    }

    private fun showMessage(phone: String?) {
        dialog?.dismiss()
        dialPhone(phone)
    }

    private fun reloadBookView() {
        val book = loadBook() ?: return
        if (book.tripId.isNullOrEmpty()) {
            bindBooking(book)
            return
        }
        showTripBooks(bookId)
    }

    private fun confirmPickUp(book: Booking2, location: Location) {
        val psgName = if (book.psgName.isNullOrEmpty()) "" else " " + book.psgName
        activity?.let { activity ->
            val message = getString(R.string.confirm_pick_up, psgName)
            showConfirmDialog(activity, message) {
                presenter?.pickUp(book, location)
            }
        }
    }

    private fun showNoShowButton() {
        view?.findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)?.setText(R.string.noshow)
        view?.findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_no_show_2, 0, 0)
    }
}
