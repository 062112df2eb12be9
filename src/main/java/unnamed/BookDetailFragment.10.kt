package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ralvalix.driver.ui.signature.SignatureActivity
import com.mivitra.mapprovider.map.QUpMap
import com.woma.driver.R

/**
 * Book Detail Fragment
 */
class BookDetailFragment : BaseFragment<BooksViewModel>() {
    private lateinit var bookId: String

    private var tripId2: String = ""

    private var tripId: String? = null

    private var recipient: ShipmentOrder.Stop? = null

    private var bookState: String? = null

    /**
     * Stays -1 until confirmDelivery asks for a goods photo, which sets it to 1235.
     */
    private var pendingRequest = -1

    private var extraDestinationMarkers: ArrayList<MapMarker<Any>>? = null

    companion object {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: ShipmentOrder.Stop?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val args = Bundle()
            args.putString("bookId", bookId)
            args.putString("tripId", tripId)
            args.putInt("position", position)
            // putSerializable requires ShipmentOrder.Stop to be Serializable. The other values are
            // read back under these same keys.
            args.putSerializable("recipient", recipient)
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutResId(): Int = R.layout.book_detail_frag

    /**
     * Observe list updates when no recipient is given
     */
    fun observeList() {
        // With a recipient already set, the names from the phone list are never applied, so that
        // recipient is not overwritten.
        if (recipient != null) return

        presenter!!.getPhone().observe(viewLifecycleOwner){ list ->
            if(list != null) {
                applyRecipientNames(list)
            }
        }
    }

    /**
     * show destination text
     * @param destination destination of a booking or order
     */
    fun showDestination(destination: BookingLocation?) {
        requireView().findViewById<TextView>(R.id.tvDestination).apply {
            text = destination?.shortAddress(presenter!!.getPendingCount3())
            val params = layoutParams as LinearLayout.LayoutParams
            // A null destination collapses the row: zero margin and zero weight let the sibling
            // views take the space.
            if (destination == null) {
                params.topMargin = 0
                params.weight = 0f
            } else {
                params.topMargin = resources.getDimension(R.dimen.pad_8).toInt()
                params.weight = 1f
            }
            // Assigning the params back makes the view lay out again; changing the fields alone
            // does not.
            layoutParams = params
        }
    }

    /**
     * cancel book
     */
    fun confirmCancelBooking() {
        // loadBook already sends the user to the main screen when the book is missing, so this
        // just stops.
        val currentActive = loadBook() ?: return
        // Only a booking without pickUpTime, with pricingType other than 1 and already dispatched
        // gets the "wod" message; every other path uses the default text.
        val message = if (currentActive.pickUpTime != null) {
            getString(R.string.confirm_cancel_booking)
        } else if (currentActive.pricingType != 1) {
            if (presenter!!.getIsDispatched()) {
                getString(R.string.confirm_cancel_booking_wod)
            } else {
                getString(R.string.confirm_cancel_booking)
            }
        } else {
            getString(R.string.confirm_cancel_booking)
        }
        activity?.showConfirmMessage(message) {
            // The dialog can outlive the fragment, so the cancel request is skipped once it is
            // detached.
            if (!isAdded) return@showConfirmMessage
            presenter?.cancelBook(bookId, currentActive.pricingType)
        }
    }

    /**
     * show or hide destination extend view
     * @param destination destination of a booking
     */
    fun showExDestination(destination: BookingLocation?) {
        requireView().findViewById<LinearLayout>(R.id.llExDestination).show()
        requireView().findViewById<TextView>(R.id.tvExDestination).apply {
            text = destination?.shortAddress(presenter!!.getPendingCount3())
            val params = layoutParams as LinearLayout.LayoutParams
            // Same collapse rule as showDestination, but the extended row is always made visible
            // first, even when the destination is null.
            if (destination == null) {
                params.topMargin = 0
                params.weight = 0f
            } else {
                params.topMargin = resources.getDimension(R.dimen.pad_8).toInt()
                params.weight = 1f
            }
            layoutParams = params
        }
    }

    /**
     * Handle Arrive Button
     */
    fun handleArrival(isArriving: Boolean) {
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation
            getCurrentOrder()?.let{ currentActive ->
                when (currentActive.status) {
                    3 -> {
                        if (isArriving) {
                            showDriverNotice(currentActive, location, recipient, "sender")
                        } else {
                            if (!currentActive.tripId.isNullOrEmpty()) {
                                drawRoute(currentActive, location)
                            } else {
                                val role = if (currentActive.deliveryInfo?.cashOnPickUp == true) {
                                    "buyer"
                                } else {
                                    "sender"
                                }
                                showDriverNotice(currentActive, location, recipient, role)
                            }
                        }
                    }
                    4 -> {
                        updateDriverMarker(currentActive, location)
                    }
                    14 -> {
                        // find the stop that matches the current recipient
                        val nextRecipient = currentActive.deliveryInfo?.recipients?.firstOrNull {
                            // With no recipient, this compares each stop's order against null.
                            it.order == recipient?.order
                        }
                        // No matching stop, or a stop with another status, falls through to moving
                        // the marker.
                        if (nextRecipient?.statusInt == 3) {
                            showDriverNotice(currentActive, location, nextRecipient, "recipient")
                        } else {
                            updateMarkerPosition(currentActive, location)
                        }
                    }
                    15 -> {
                        showPickupInfo(currentActive, location, "merchant")
                    }
                    17 -> {
                        // When this check passes, the error is the only result, and no route or
                        // notice follows.
                        if (presenter!!.getIsCashEnabled() && canCallOrder(currentActive)) {
                            activity?.showErrorMessage(R.string.error_has_book_not_complete, false)
                            return@requestLocation
                        }
                        when {
                            // A null deliveryInfo is checked first, so the cashOnPickUp branch
                            // only sees bookings that have delivery info.
                            currentActive.deliveryInfo == null -> drawRoute(currentActive, location)
                            currentActive.deliveryInfo?.cashOnPickUp == true -> updateRouteFrom(currentActive, location)
                            else -> showPickupInfo(currentActive, location, "sender")
                        }
                    }
                }
            }
        }
    }

    /**
     * show the note of a booking or of a recipient
     */
    fun showNote(currentActive: Booking2, stop: ShipmentOrder.Stop?) {
        val note = getNote(currentActive, stop?.order)
        if (!note.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvNoteNew).show()
            requireView().findViewById<TextView>(R.id.tvNoteNew).text = note
        }
    }

    fun addRouteMarkers(builder: LatLngBounds.Builder) {
        val trip = presenter!!.getTrip() ?: return
        // Each call starts a new list, so markers from an earlier call are no longer held here.
        extraDestinationMarkers = arrayListOf()
        val order = presenter!!.getBooksForTrip(trip)
        for (task in order) {
            // The booking shown here is left out, so only the trip's other books get blue markers.
            if (task.bookId == bookId) continue
            // A book with status 3 is marked at its pickup, any other at its destination.
            val location = if (task.status == 3) {
                task.pickup?.latLng
            } else {
                task.destination?.latLng
            }
            if (location != null) {
                // The label is the stored order plus one, so pickUpOrder 2 shows "3", and a null
                // order shows "1".
                extraDestinationMarkers?.add(createMarker(createMarkerBitmap(R.drawable.ic_marker_blue,
                    if (task.status == 3) {
                        (task.pickUpOrder ?: 0) + 1
                    } else {
                        (task.dropOffOrder ?: 0) + 1
                    }), location))
                // Only books with a known location widen the camera bounds.
                builder.include(location)
            }
        }
    }

    /**
     * load book with bookId
     */
    fun loadBook(): Booking2? {
        // A null presenter also yields null here and leads to the main screen.
        val book = presenter?.getBook(bookId)
        if (book == null) {
            // book is null, go to the main screen
            goToMainActivity()
        }
        return book
    }

    /**
     * show when there is the remaining amount to be collected from a customer
     */
    fun updateBalanceNote(currentActive: Booking2) {
        // The reminder needs all four: a trip in progress, paymentType 13, and a remainingAmount
        // above zero.
        if (!presenter!!.getIsTripInProgress() || currentActive.paymentType == null || currentActive.paymentType != 13 || currentActive.remainingAmount <= 0) {
            requireView().findViewById<TextView>(R.id.tvNoteBalance).hide()
            return
        }
        // Among these bookings, only statuses 17, 4 and 3 show the amount; any other status hides
        // it.
        val isArrivedPickUp = currentActive.status in arrayOf(17, 4, 3)
        if (isArrivedPickUp) {
            val formattedBalance: String =
                    CurrencyFormatter.format(
                        currentActive.currencyISO, currentActive.remainingAmount
                    )
            requireView().findViewById<TextView>(R.id.tvNoteBalance).apply{
                text = getString(R.string.remind_collect_money, formattedBalance)
            }
            requireView().findViewById<TextView>(R.id.tvNoteBalance).show()
        } else {
            requireView().findViewById<TextView>(R.id.tvNoteBalance).hide()
        }
    }

    /**
     * Confirm collect cashes
     */
    fun confirmCollectCash(currentActive: Booking2, location: Location) {
        activity?.showConfirmDialog(R.string.confirm_collect_cash) {
            presenter?.callCollectGoods(currentActive, location, recipient)
        }
    }

    /**
     * Update Arrived button
     */
    fun updateArrivingButtons(isShowArrived: Boolean, isShowHelp: Boolean = false) {
        if (isShowHelp) {
            requireView().findViewById<TextView>(R.id.btn_arriving).setText(R.string.button_help)
            requireView().findViewById<TextView>(R.id.btn_arriving).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_help, 0, 0)
        }
        if (isShowArrived) {
            requireView().findViewById<TextView>(R.id.btn_arriving).show()
            requireView().findViewById<View>(R.id.viewLineNoShow).show()

        } else {
            requireView().findViewById<TextView>(R.id.btn_arriving).hide()
            requireView().findViewById<View>(R.id.viewLineNoShow).hide()

        }
    }

    /**
     * Confirm delivery goods
     */
    fun confirmDelivery(currentActive: Booking2, location: Location, base64Image: String) {
        if (currentActive.goodPhotos.isNullOrEmpty()) { // take a photo of goods
            // Records that a goods photo was asked for. The job is not completed until the booking
            // has photos, and base64Image is not used on this path.
            pendingRequest = 1235
            val messageId = if ((currentActive.deliveryInfo?.isShopForYou) == true) {
                R.string.take_photo_receipt
            } else {
                R.string.take_photo_goods
            }
            showTakePhotoDialog(getString(messageId))
        } else {
            presenter!!.completeJob(currentActive, location, recipient, base64Image)
        }
    }

    /**
     * Show Overtime dialog
     */
    fun showOvertimeDialog() {
        // The first action stops tracking; the second reopens this book.
        activity?.showChoiceDialog(R.string.book_canceled_overtime, R.string.call, R.string.continue_ride, {
            stopTracking()
        }, {
            openBook(bookId)
        })
    }

    @SuppressLint("InflateParams")
    fun showTakePhotoDialog(message: String? = null, isReadOnly: Boolean = false) {
        // Throws if the fragment is not attached to an activity.
        val mActivity = activity!!
        val builder = DialogFactory.createBuilder(mActivity)
        val view = layoutInflater.inflate(R.layout.take_photo_signature_dialog, null, false)
        val ivTakePhoto = view.findViewById<ImageView>(R.id.imvTakePhoto)
        val ivSignature = view.findViewById<ImageView>(R.id.imvSignature)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = message
        if (isReadOnly) {
            ivSignature.show()
            val tvTakePhoto = view.findViewById<TextView>(R.id.tvTakePhoto)
            tvTakePhoto.show()
            val tvSignature = view.findViewById<TextView>(R.id.tvSignature)
            tvSignature.show()
        }
        builder.d(true)
        val alertDialog = builder.a()
        alertDialog.d(view)
        // handle signature
        ivSignature.onClick {
            alertDialog.cancel()
            // a new screen for SignatureActivity
            startActivityForResult(SignatureActivity.createIntent(activity!!), 1236)
        }
        ivTakePhoto.onClick {
            alertDialog.cancel()
            cancelRoute()
        }
        alertDialog.show()
    }

    fun addMarker(resource: Int, order: Int, latLng: LatLng): MapMarker<Any> {
        val builder: MapMarker.MapMarkerBuilder<Any> = MapMarker.MapMarkerBuilder()
        builder.setOrder(order)
        // Anchors of 0.5 on both axes center the icon on the coordinate.
        builder.setAnchorV(0.5f)
        builder.setAnchorU(0.5f)
        builder.setResource(resource)
        builder.setLatitude(latLng.latitude)
        builder.setLongitude(latLng.longitude)
        val mapMarker = builder.build()
        // Marker data comes from the map view, so this needs the fragment's view to exist.
        mapMarker.setMarkerData(requireView().findViewById<QUpMap>(R.id.map).getMarkerData(mapMarker))
        return mapMarker
    }

    fun addBitmapMarker(bitmap: Bitmap, latLng: LatLng): MapMarker<Any> {
        val builder: MapMarker.MapMarkerBuilder<Any> = MapMarker.MapMarkerBuilder()
        builder.setBitmap(bitmap)
        builder.setLatitude(latLng.latitude)
        builder.setLongitude(latLng.longitude)
        builder.setResource(3)
        val mapMarker = builder.build()
        mapMarker.setMarkerData(requireView().findViewById<QUpMap>(R.id.map).getMarkerData(mapMarker))
        return mapMarker
    }

    /**
     * Show Add Services Dialog
     */
    @SuppressLint("InflateParams")
    fun showAddServicesDialog(services: List<ServiceItem>?, trackingStatus: String) {
        // A null or empty list shows no dialog at all.
        if (services.isNullOrEmpty()) return
        // only active services are listed
        val filteredServices = arrayListOf<ServiceItem>()
        // Inactive services are dropped. If none are active, the dialog still opens with an empty
        // list.
        for (service in services) {
            if (service.active) {
                filteredServices.add(service)
            }
        }
        val mActivity = activity!!
        val builder = DialogFactory.createBuilder(mActivity)
        // set content of dialog
        val addServiceView = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
        val rvService = addServiceView.findViewById<RecyclerView>(R.id.rvAddService)
        val btnOk = addServiceView.findViewById<Button>(R.id.btnOk)
        val btnCancel = addServiceView.findViewById<Button>(R.id.btnCancel)
        // Cancel is hidden, so OK is the only button that closes the dialog.
        btnCancel.hide()
        builder.t(addServiceView)
        rvService?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ServicesAdapter(filteredServices, trackingStatus, true)
        }
        val alertDialog = builder.a()
        btnOk.onClick {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }
}
