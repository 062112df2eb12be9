package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.location.LocationActivity
import com.mivitra.lib.ui.TextView
import com.mivitra.mapprovider.map.QUpMap
import com.woma.driver.R
import java.io.File
import com.woma.driver.R.id as ViewIds

class BookDetailFragment : BaseFragment<BooksViewModel>() {
    companion object {

        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: ShipmentOrder.Stop?): BookDetailFragment {
            val frg = BookDetailFragment()
            frg.arguments = Bundle().apply {
                putString("bookId", bookId)
                putString("tripId", tripId)
                putInt("position", position)
                putSerializable("recipient", recipient)
            }
            return frg
        }
    }

    class ExpandBottomSheetClick(private var bsBehavior: BottomSheetBehavior<*>) : (View) -> Unit {

        override fun invoke(v: View) {
            // Toggles the sheet. Any state other than collapsed, such as expanded or dragging, is
            // collapsed.
            if (bsBehavior.state == BottomSheetBehavior.STATE_COLLAPSED)
                bsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            else
                bsBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

    }

    class ExpandBottomSheetClickTwo(private var bsBehavior: BottomSheetBehavior<*>) : (View) -> Unit {

        override fun invoke(v: View) {
            if (bsBehavior.state == BottomSheetBehavior.STATE_COLLAPSED)
                bsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            else
                bsBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    class ExpandBottomSheetClickThree(private var bsBehavior: BottomSheetBehavior<*>) : (View) -> Unit {

        /**
         * Always expands, so tapping this view never collapses the sheet.
         */
        override fun invoke(v: View) {
            bsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private var tripId: String? = null

    private var recipient: ShipmentOrder.Stop? = null

    var deliveryPhotoPaths: ArrayList<String>? = null

    private var photoUri: Uri? = null

    private var bookState: String? = null

    protected var isArrivalMode = false

    private var viewCache: HashMap<Int, View>? = null

    var currentMarker: MapMarker<Any>? = null
    var extraDestinationMarkers: ArrayList<MapMarker<Any>>? = null

    private var elapsedTime = 0L

    var passengerPhone: String? = null

    private var listener: BookDialog? = null

    private var tripId2: String? = ""

    private val items = mutableListOf<EmergencyContact>()

    private lateinit var bookId: String

    private var dropNumber = -1


    private var isEnabled = true

    private var pendingRequest = -1

    /**
     * Results other than RESULT_OK are ignored for every request code, so a cancelled picker or
     * crop leaves pendingRequest and photoUri untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 3 is the camera capture. The photo is written to photoUri, so it is sent on to
                // the cropper rather than read from data.
                3 -> {
                    if (photoUri != null) {
                        openCropper(photoUri!!)
                    }
                }
                // 4 and 1236 both carry the file path in the "file" extra. It is uploaded against
                // the current bookId, pendingRequest and recipient.
                4 -> {
                    data?.let {
                        if (it.hasExtra("file")) {
                            val path = it.getStringExtra("file")
                            val file = File(path!!)

                            uploadImage(file, bookId, pendingRequest, recipient)
                        }
                    }
                }
                1236 -> {
                    data?.let {
                        if (it.hasExtra("file")) {
                            val path = it.getStringExtra("file")

                            val file = File(path!!)

                            // upload image automatically
                            uploadImage(file, bookId, pendingRequest, recipient)
                        }
                    }
                }
                // The edited destination is sent for this booking. A null update result resets the
                // screen state instead of handling a ride event.
                1331 -> {
                    if (data == null) return
                    val destination = data.getSerializableExtra("key_destination") as BookingLocation
                    presenter?.updateDestination(destination, bookId)
                            ?.observe(viewLifecycleOwner, Observer {
                                it?.let {
                                    handleRideEvent(it)
                                } ?: run {
                                    resetState()
                                }
                            })
                }
            }
        }
    }

    /**
     * The elapsed time is stored before super and clearCache, while bookId and the presenter are
     * still usable.
     */
    override fun onDestroyView() {
        presenter?.setBookTime(bookId, elapsedTime)
        super.onDestroyView()
        clearCache()
    }

    /**
     * The map is paused before super and resumed after super, so it stays in step with the
     * fragment lifecycle.
     */
    override fun onPause() {
        view!!.findViewById<QUpMap>(ViewIds.map).pause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked. If that permission is denied, nothing is called,
        // not even super.
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                103 -> requestCameraPermissionsAndCapture()

                1221 -> observeLocationForBook()

                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<QUpMap>(ViewIds.map).resume()
        // The booking is reopened on every resume, not just the first one.
        openBook(bookId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        outState.putString("tripId", tripId)
        outState.putString("psgPhone", passengerPhone)
        // dropNumber is stored under "position", the same key newInstance uses, so both restore
        // paths read it the same way.
        outState.putInt("position", dropNumber)
        outState.putSerializable("recipient", recipient)
        super.onSaveInstanceState(outState)
    }

    /**
     * Saved state takes priority over the fragment arguments, and psgPhone can only come from
     * saved state because newInstance never sets it. bookId must be present in either bundle or
     * the !! throws. A missing "position" reads back as 0, not the -1 default.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            bookId = it.getString("bookId")!!
            tripId = it.getString("tripId")
            passengerPhone = it.getString("psgPhone")
            dropNumber = it.getInt("position")
            recipient = it.getSerializable("recipient") as ShipmentOrder.Stop?
        } ?: arguments!!.let {
            bookId = it.getString("bookId")!!
            tripId = it.getString("tripId")
            dropNumber = it.getInt("position")
            recipient = it.getSerializable("recipient") as ShipmentOrder.Stop?
        }

        isArrivalMode = presenter!!.isConnected()
        tripId2 = presenter?.getVehicleType()
        // Falls back to regionCode only when the vehicle type is an empty string. A null vehicle
        // type leaves tripId2 null.
        if (tripId2?.isEmpty() == true) {
            tripId2 = presenter?.regionCode
        }
        elapsedTime = presenter!!.getBookTimestamp(bookId)

        bookState = presenter!!.supportPhone
        viewLifecycleOwner.run {
            with(presenter!!) {
                errorMessageEvents.observe(viewLifecycleOwner, Observer { message ->
                    activity?.let { showToast(it, message) }
                })
                // Markers reset only when both the booking and the stop order match this screen.
                // With no recipient, only events whose order is null match.
                orderStatusEvents.observe(this@run, Observer {
                    if (it.first == bookId && it.second == recipient?.order) {
                        resetMarkers()
                    }
                })

                loadMessages().observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                        items.clear()
                        items.addAll(it)
                    } else {
                        items.clear()
                        emergencyRecycler?.gone()
                    }
                })
            }
        }

        //Material Bottom Sheets
        val bsBehavior = BottomSheetBehavior.from(view.findViewById<View>(ViewIds.cst_slide))
        //Expand Bottom Sheet
        view.findViewById<ConstraintLayout>(ViewIds.ctlAdditionInfo)
                .setOnClick(ExpandBottomSheetClick(bsBehavior))

        view.findViewById<TextView>(ViewIds.vItemToGet)
                .setOnClick(ExpandBottomSheetClickTwo(bsBehavior))

        view.findViewById<TextView>(ViewIds.tvItemToGet)
                .setOnClick(ExpandBottomSheetClickThree(bsBehavior))

        view.findViewById<TextView>(ViewIds.btn_call).setOnClick {
            startTracking()
        }

        view.findViewById<TextView>(ViewIds.btn_message).setOnClick {
            showHelpDialog()
        }

        view.findViewById<AppCompatButton>(ViewIds.btn_arrived).setOnClick {
            markArrived()
        }

        view.findViewById<FloatingActionButton>(ViewIds.btn_location).setOnClick {
            reloadDetails()
        }

        view.findViewById<TextView>(ViewIds.btn_cancel).setOnClick {
            cancelRoute()
        }

        view.findViewById<ImageButton>(ViewIds.imv_no_show).setOnClick {
            showCallOptions()
        }

        view.findViewById<ImageButton>(ViewIds.imv_navigation).setOnClick {
            clearMarkers()
        }

        view.findViewById<TextView>(ViewIds.btn_arriving).setOnClick {
            // Order matters here: a set recipient wins first, then a not-yet-arriving order, then
            // status 3. In any other state the tap only acts when the button shows the no-show
            // label.
            currentOrder?.let { order ->
                if (recipient != null){
                    showEmergencyBanner()
                }
                else if (!order.isArriving) {
                    setPanelVisible(true)
                } else if (order.status == 3) {
                    val profile = presenter!!.driverProfile
                    // An active profile with no countdown goes straight to the call options.
                    // Otherwise the arrived flow runs.
                    if (profile != null && profile.isActive && !profile.applyCountDown) {
                        showCallOptions()
                    } else {
                        handleArrivedClick()
                    }
                } else {
                    view.findViewById<TextView>(ViewIds.btn_arriving).takeIf {
                        it.text == getString(R.string.noshow)
                    }?.run {
                        showCallOptions()
                    }
                }
            }
        }

        view.findViewById<ConstraintLayout>(ViewIds.cst_sos).setOnClick {
            showTakePhotoDialogSos()
        }
        view.findViewById<TextView>(ViewIds.tv_sos).setOnClick {
            showTakePhotoDialogSos()
        }
        view.findViewById<ImageButton>(ViewIds.imv_sos).setOnClick {
            showTakePhotoDialogSos()
        }

        view.findViewById<TextView>(ViewIds.tvDestination).setOnClick {
            val destination =
                view.findViewById<TextView>(ViewIds.tvDestination).text.toString()
            startActivityForResult(
                LocationActivity.createIntent(context!!, destination),
                1331
            )
        }
        view.findViewById<ImageView>(ViewIds.imvEditDestination).setOnClick {
            val destination = view.findViewById<TextView>(ViewIds.tvDestination).text.toString()
            startActivityForResult(
                LocationActivity.createIntent(context!!,destination),
                1331
            )
        }

        view.findViewById<View>(ViewIds.cst_slide).bringToFront()

        observeViewModel()
        scheduleAction { onRefreshRequested() }

        // Auto Dispatch On
        if (presenter!!.isAutoDispatch()) {
            Tooltip.Builder(context!!).apply {
                anchor(view.findViewById<ImageView>(ViewIds.imvUp))
                text(getString(R.string.show_more))
                layoutResId(R.layout.tooltip)
                // 48 is the value of Gravity.TOP, so the tooltip sits above the anchor.
                gravity(48)
                color(Color.parseColor("#5891D8"))
                roundedCorners(true)
                padding(0f)
                align(true)
            }.build().show()
        }

        // When launched from a push message, the status is fetched again instead of binding the
        // locally loaded booking.
        if (activity!!.intent.getBooleanExtra("isFCM", false)) {
            presenter!!.checkStatus(bookId, true)
        } else {
            loadBook()?.let {
                bindBooking(it)
                if (presenter!!.isNavigating()) {
                    view.findViewById<FloatingActionButton>(ViewIds.btn_document).visible()
                    view.findViewById<FloatingActionButton>(ViewIds.btn_document).setOnClick {
                        startActivity(Intent(context, DocumentsActivity::class.java))
                    }
                } else {
                    view.findViewById<FloatingActionButton>(ViewIds.btn_document).gone()
                }
            }
        }
    }

    fun requestCurrentLocation() {
        // The SMS is sent right away. The SOS call waits for a location and is skipped if the
        // location is null or the fragment is no longer added.
        presenter!!.sendSms(bookId)
        requestLocation { location ->
            if (location != null && isAdded)
                presenter?.callSosToCc(location.latitude, location.longitude, bookId)
        }
    }


    private fun addRecipientMarkers(book: Book, builder: LatLngBounds.Builder) {
        // Extra markers are built only when more than one delivery exists. Each call replaces the
        // previous list.
        if ((book.deliveryInfo?.size ?: 0) > 1) {
            extraDestinationMarkers = ArrayList()
            book.deliveryInfo?.recipients?.forEach { recipient ->
                if (recipient.order != this.recipient?.order) {
                    // A stop with no coordinates gets no marker and does not widen the map bounds.
                    recipient.address?.latLng?.let { latLng ->
                        extraDestinationMarkers?.add(
                                createMarker(createMarkerBitmap(R.drawable.ic_marker_blue, recipient.order), latLng)
                        )
                        builder.include(latLng)
                    }
                }
            }
        }
    }

}
