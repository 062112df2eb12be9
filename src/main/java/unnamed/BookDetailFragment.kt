/*
 * Shows one booking on a detail screen with a map, a bottom sheet and status-driven action
 * buttons; the booking can be a direct ride, a booking inside a shared trip, or one stop of a
 * delivery, and `recipient` picks the stop. Every redraw starts from `loadBook()`, which reads the
 * stored booking by `bookId`, and ends in `renderBook`: `bindBook` and `bindBookDetails` fill the
 * two sets of views, then a switch on status sets buttons, labels and the no-show countdown. Map
 * markers are rebuilt by `updateMapMarkers` around the driver's position, which only runs once the
 * map camera has started. Driver actions request a location first and then branch on the status to
 * presenter calls, while bus `@Subscribe` handlers and the LiveData observers set up in
 * `onViewCreated` and `observeViewModel` trigger redraws. `onViewCreated` must restore `bookId`
 * and `recipient` before anything calls `loadBook`, because every reader depends on them.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mivitra.mapprovider.map.QUpMap
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.location.LocationActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.ralvalix.driver.ui.signature.SignatureActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.squareup.otto.Subscribe
import com.woma.driver.R
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.util.Calendar
import javax.inject.Inject
import kotlinx.android.synthetic.main.frm_book_detail.*
import com.woma.driver.R.id as ViewIds

/**
 * Book Detail Fragment
 *
 * Fragment showing one booking. isOnline becomes true only once the map camera starts, and
 * bindBook reads it to decide on location updates.
 */
class BookDetailFragment @Inject constructor() : BaseFragment<BooksViewModel>() {

    companion object {
        /**
         * Request code for the camera and storage permission request; `onRequestPermissionsResult`
         * matches the same value as the literal 103 and retries the capture.
         */
        private const val REQUEST_PERMISSION_CODE = 103

        /** A stop of a shared trip was chosen (ReleaseBookingAction): it becomes the selected one and [book] is redrawn. */
        @JvmStatic
        fun updateStatusInfo(fragment: BookDetailFragment, book: Booking2, index: Int) {
            fragment.selectedPosition = index
            fragment.renderBook(book)
        }

        /**
         * BooksActivity's bookId and stop order (null: the booking as a whole) as arguments; onViewCreated
         * reads them back and finds the recipient and trip from the stored booking.
         */
        @JvmStatic
        fun newInstance(bookId: String?, order: Int?): BookDetailFragment {
            // An absent order is stored as -1, the value `onViewCreated` reads as "no stop".
            // Example: `newInstance("B1", null)` puts order -1, and on creation `recipient` stays
            // null, so the whole booking is shown.
            return BookDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putInt("order", order ?: -1)
                }
            }
        }
    }

    /**
     * Taken from the stored booking on first creation or from saved state. `onNavigateBack` uses
     * it to choose between the main screen and `BooksActivity`.
     */
    var tripId: String? = null
    /**
     * The delivery stop this screen is for, matched by `order`; null means the whole booking. When
     * it is set, `renderBook` hides cancel and address views, `callPassenger` dials instead of
     * offering VoIP, `observeList` skips the phone list, and photo uploads only accept results for
     * this stop's order.
     */
    private var recipient: ShipmentOrder.Stop? = null
    /**
     * Holds the permission names still denied when a capture is requested, not file paths; a
     * non-empty list turns the call into a permission request.
     */
    private var deliveryPhotoPaths: ArrayList<String>? = null
    /**
     * Output file handed to the camera; request result 3 reads it back and passes it to the
     * cropper.
     */
    private var photoUri: Uri? = null
    /**
     * Filled from `presenter.supportPhone` in `onViewCreated`. Only its emptiness is checked,
     * before the founder-fund icon opens its view intent.
     */
    private var bookState: String? = null
    /**
     * Set from `presenter.isConnected()` when the view is created. For a booking with neither a
     * trip nor delivery info, true makes both fare views show `totalWithoutPromo` instead of
     * `fare`.
     */
    private var isArrivalMode = false

    private var isProcessing = false

    /**
     * Driver marker, drawn at level 1. It is created once, by `updateMapMarkers` or
     * `onLocationUpdate`, and afterwards only moved or animated, so repeated location fixes never
     * stack markers.
     */
    private var currentMarker: MapMarker<Any>? = null
    /**
     * Marker of the current target (pickup, destination, stop or merchant). `updateMapMarkers`
     * removes it and draws it again on every call.
     */
    private var destinationMarker: MapMarker<Any>? = null
    /**
     * In status 4 this holds the marker numbered 1 at the first extra destination while that stop
     * is not dropped; it is removed and nulled with the others on each marker rebuild.
     */
    private var driverMarker: MapMarker<Any>? = null
    /**
     * Shared-location marker of the passenger, drawn at level 2. `updateMapMarkers` removes it
     * before each rebuild and `onShareLocationResponse` removes it when sharing stops.
     */
    private var userMarker: MapMarker<Any>? = null
    /**
     * Markers of the other stops of a delivery or the other bookings of a trip.
     * `addRecipientMarkers` and `addRouteMarkers` replace the list, and `updateMapMarkers` removes
     * every entry from the map before drawing again.
     */
    private var extraDestinationMarkers: ArrayList<MapMarker<Any>>? = null
    private var exDestinationMarker: MapMarker<Any>? = null

    /**
     * At most one timer runs: `startCountdown` cancels the previous one, and status 4 and
     * `onDestroyView` cancel it too.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Milliseconds of the no-show countdown already used. It is restored from `getBookTimestamp`
     * on creation and saved by `onDestroyView`, so the countdown resumes where it stopped.
     * Example: 5 minutes with 120000 elapsed restarts with 180000 left.
     */
    private var elapsedTime: Long = 0L
    /**
     * Number that `callPassenger` dials. It starts as the booking's `psgPhone`, may be replaced by
     * the first alternate phone or, in delivery statuses, by the phone of the sender, stop or
     * merchant, and is kept across saved state.
     */
    private var passengerPhone: String? = null
    /**
     * The SOS dialog. `showMessage` and `dismissDialogs` close it, so it is stored when built.
     */
    private var dialog: AlertDialog? = null
    /**
     * The two-action dialog built by `showChoiceDialog`; kept so that `dismissDialogs` can close
     * it.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Holds the navigation app chooser dialog; each of its buttons cancels it after starting
     * navigation.
     */
    private var listener: AlertDialog? = null

    /**
     * `renderBook` shows the destination edit icons only while this is true.
     */
    private var isCancelled = false

    /**
     * The contact list inside the SOS dialog; the `loadMessages` observer refreshes or hides it,
     * and it stays null until the dialog is first built.
     */
    private var emergencyRecycler: RecyclerView? = null

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Set in `onViewCreated` before any use, so reading it earlier throws. `onBookChanged` can
     * switch it to another booking, and every later `loadBook` then reads that one.
     */
    lateinit var bookId: String

    lateinit var trip: Trip

    // Number used by the SOS dialog's call button; the button reads "police" when it is set
    private var policeNumber: String? = ""
    /**
     * Emergency contacts shared by reference with the SOS dialog's adapter; the `loadMessages`
     * observer clears and refills this same list, then notifies the adapter.
     */
    private val items: MutableList<EmergencyContact> = ArrayList()
    /**
     * Number shown on the drop label and on trip and stop markers. Restored from saved state under
     * the key "position"; otherwise it keeps -1.
     */
    private var dropNumber = -1
    private var isFirstLoad = true
    private var selectedPosition = -1

    private var isOnline = false

    /**
     * Cleared the first time `renderBook` shows the guide dialog, so the guide appears at most
     * once per fragment instance.
     */
    private var isEnabled = true

    // The fleet lets this booking's destination be edited (status 4, no extra destinations)
    private var isTracking = false

    private var tripPhotoPaths: ArrayList<String>? = null

    // Request code of the pending photo request, -1 when none
    private var pendingRequest: Int = -1

    /**
     * Toggle used on the additional-info row. Only a collapsed sheet expands; any other state,
     * including dragging or settling, collapses it. Implementing `(View) -> Unit` lets an instance
     * be passed straight to `setOnClick`.
     */
    class ExpandBottomSheetClick(private var bsBehavior: BottomSheetBehavior<*>) : (View) -> Unit {

        override fun invoke(v: View) {
            if (bsBehavior.state == BottomSheetBehavior.STATE_COLLAPSED)
                bsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            else
                bsBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

    }

    /**
     * Same toggle as `ExpandBottomSheetClick`, kept as its own class for the `vItemToGet` row.
     */
    class ExpandBottomSheetClickTwo(private var bsBehavior: BottomSheetBehavior<*>) : (View) -> Unit {

        override fun invoke(v: View) {
            if (bsBehavior.state == BottomSheetBehavior.STATE_COLLAPSED)
                bsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            else
                bsBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Never collapses: the `tvItemToGet` row can only open the sheet.
     */
    class ExpandBottomSheetClickThree(private var bsBehavior: BottomSheetBehavior<*>) : (View) -> Unit {

        override fun invoke(v: View) {
            bsBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override val layoutResId: Int get() = R.layout.book_detail_frag

    /**
     * Builds a new SOS dialog on each call and stores it in `dialog`. The command-centre button is
     * hidden unless the booking is verified. The dialog cannot be cancelled from outside, so only
     * its buttons close it.
     */
    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        val activity = activity ?: return
        val dBuilder = DialogFactory.createBuilder(activity)
        val dialogView = layoutInflater.inflate(R.layout.sos_dialog, null)
        val callPolice: Button = dialogView.findViewById(R.id.btnCallPolice)
        val btnCancel: Button = dialogView.findViewById(R.id.btnCancel)
        val btnCommandCenter: Button = dialogView.findViewById(R.id.btnCommandCenter)
        if (!presenter!!.isBookVerified()) {
            hide(btnCommandCenter)
        }
        setClickListener(btnCommandCenter) {
            val agentName = presenter!!.driverName
            showCallOption(agentName, presenter!!.countryCode, getString(R.string.help_centre))
        }

        // Besides giving the flag, `hasTripId` refreshes `policeNumber` from vehicleType or
        // regionCode, and the call button below dials that value.
        val fromBO = hasTripId()
        emergencyRecycler = dialogView.findViewById(R.id.rvEmergenciesContact)
        emergencyRecycler?.apply {
            val layoutManager = LinearLayoutManager(context)
            this.layoutManager = layoutManager
            // Tapping a contact first runs `requestCurrentLocation` (SMS plus SOS with the
            // position), then closes the dialog and dials the contact's full number.
            adapter = EmergencyContactAdapter(items) {
                requestCurrentLocation()
                showMessage(it.phone!!.full)
            }
        }
        // When `fromBO` is true, `hasTripId` has just made `policeNumber` non-empty, so the label
        // chosen is `police`.
        if(fromBO) {
            val label = if(policeNumber.isNullOrEmpty()) {
                getString(R.string.notify_command_center)
            } else {
                getString(R.string.police)
            }
            callPolice.text = label
        } else {
            callPolice.text = getString(R.string.notify_command_center)
        }
        dBuilder.setView(dialogView)
        dBuilder.setCancelable(false)
        // Created before the click listeners below are attached, so their `dialog?.cancel()`
        // reaches this dialog rather than an older one.
        dialog = dBuilder.create()
        // Both paths send the SOS first. With a number, `showMessage` closes the dialog and dials
        // `policeNumber`; without one the dialog just closes.
        setClickListener(callPolice) {
            requestCurrentLocation()
            if(fromBO) {
                showMessage(policeNumber)
            } else {
                dialog?.cancel()
            }
        }
        setClickListener(btnCancel) {
            dialog?.cancel()
        }
        dialog?.show()
    }

    /**
     * Builds a plain marker for another stop, with no z-index or anchor set (unlike
     * `addBitmapMarker`). `markerData` comes from the map view, so the view must exist when this
     * runs.
     */
    private fun createMarker(icon: Bitmap, position: LatLng): MapMarker<Any> {
        val markerBuilder = MapMarker.Builder<Any>().apply {
            icon(icon)
            latitude(position.latitude)
            longitude(position.longitude)
        }
        return markerBuilder.build()
            .apply {
                markerData = requireView().findViewById<QUpMap>(R.id.map).getMarkerData(this)
            }
    }

    /**
     * Returns silently unless the presenter asks for verification and this booking is active. The
     * value named `builder` is the dialog returned by `show()`, which the OK button dismisses.
     */
    @SuppressLint("InflateParams")
    fun showFaceMaskWarning() {
        if(presenter!!.isVerificationRequired().not()) return
        if(presenter!!.isBookActive(bookId).not()) return

        val activity = activity ?: return
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_face_mask_warning, null)
        val btnOk: Button = dialogLayout.findViewById(R.id.btnNo)
        val builder = activity.let { DialogFactory.createBuilder(it) }.let {
            it.setView(dialogLayout)
            it.show()
        }

        setClickListener(btnOk) { builder.dismiss() }
    }

    /**
     * Request code 4 brings the cropped file back to `onActivityResult`, which uploads it. If
     * starting the cropper throws, the trace is printed and no result follows.
     */
    private fun openCropper(uri: Uri) {
        try {
            val intent = CropActivity.helper.newIntent(activity!!, uri, true)
            // request code of the crop result
            startActivityForResult(intent, 4)
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shown only while the presenter's counter is at most 2, and each showing raises it by one.
     * Example: a counter of 2 shows the guide and stores 3, after which calls return early.
     * `renderBook` passes the vehicle type as the argument here.
     */
    @SuppressLint("InflateParams")
    fun showGuideDialog(bookId: String) {
        val currentQueue = presenter!!.getQueueSize()
        if (currentQueue > 2) return

        val dialogLayout = layoutInflater.inflate(R.layout.guide_helper_view, null)
        val builder = DialogFactory.createBuilder(activity!!).let {
            it.setView(dialogLayout)
            it.create()
        }
        val btnOk: Button = dialogLayout.findViewById(R.id.btnOk)
        dialogLayout.findViewById<TextView>(R.id.tvTitle)
            .let {
                it.text = getString(R.string.super_help_guide_title, bookId)
            }
        setClickListener(btnOk) { builder.dismiss() }
        builder.setContentView(dialogLayout)
        builder.show()
        presenter!!.setShiftStatus(currentQueue + 1)
    }

    private fun buildStatusMessage(book: Booking2, stopOrder: Int?): String? {
        val status = book.status
        val deliveryInfo = book.deliveryInfo ?: return null
        val stop = deliveryInfo.recipients?.find { it.order == stopOrder } ?: return null
        val paymentType = book.paymentType

        val amountText = getFareForRecipient(book, stopOrder)

        // cash on pickup
        if (deliveryInfo.cashOnPickUp) {
            return when (status) {
                3, 17 ->
                    getString(R.string.collect_x_for_goods, deliveryInfo.totalAmountCOP ?: "")
                14 -> {
                    when (paymentType) {
                        1 -> getString(R.string.collect_x_for_delivery_fee, amountText)
                        else -> null
                    }
                }
                15 -> getString(R.string.remind_get_receipt)
                else -> null
            }
        }

        // cash on delivery
        if (deliveryInfo.cashOnDelivery) {
            val messages = mutableListOf<String>()
            when (status) {
                3, 17 -> {
                    messages.add(getString(R.string.pay_x_for_goods, deliveryInfo.totalAmountCOD ?: ""))
                    if (paymentType == 16) {
                        messages.add(getString(R.string.collect_x_for_delivery_fee, getTotalFareText(book)))
                    }
                }
                14 -> {
                    if (stop.isCOD) {
                        messages.add(getString(R.string.collect_x_for_goods, stop.amountCOD ?: ""))
                        if (paymentType == 17) {
                            messages.add(getString(R.string.collect_x_for_delivery_fee, amountText))
                        }
                    }
                }
            }

            return if (messages.size > 0) messages.joinToString("\n") else null
        }

        // payment types
        val messages = mutableListOf<String>()
        when (status) {
            3, 17 -> {
                val paymentArray = arrayOf(16, 1)
                if (paymentArray.contains(paymentType)) {
                    messages.add(getString(R.string.collect_x_for_delivery_fee, getTotalFareText(book)))
                }
            }
            14 -> {
                val paymentArray = arrayOf(17, 1)
                if (paymentArray.contains(paymentType)) {
                    messages.add(getString(R.string.collect_x_for_delivery_fee, amountText))
                }
            }
            15 -> {
                messages.add(getString(R.string.remind_get_receipt))
            }
        }

        return if (messages.size > 0) messages.joinToString("\n") else null
    }

    /**
     * Picks the point to navigate to, then offers only the navigation apps whose helper reports
     * them available. Each helper returns a pair of (available, intent). The dialog is kept in
     * `listener` and cannot be cancelled from outside, so a button always closes it.
     */
    @SuppressLint("InflateParams")
    fun showNavigationOptions() {
        val book = loadBook()
        if (book == null) {
            return
        }
        val status = book.status
        var str = ""
        // Choose the point to navigate to from the book's current status
        when (status) {
            // For a shop-for-you delivery without cash on pickup the first merchant is the target;
            // otherwise the delivery's pickup or the ride's pickup is. A ride without delivery
            // info needs `pickup` set, or the `!!` throws.
            3, 17 -> {
                val deliveryInfo = book.deliveryInfo
                if (deliveryInfo == null) {
                    str = book.pickup!!.latLngString
                } else if (deliveryInfo.isShopForYou) {
                    if (deliveryInfo.cashOnPickUp) {
                        str = deliveryInfo.pickup?.address?.latLngString ?: ""
                    } else {
                        val merchants = deliveryInfo.merchants
                        if (merchants != null) {
                            str = merchants?.firstOrNull()?.address?.latLngString ?: ""
                        }
                    }
                } else {
                    str = deliveryInfo.pickup?.address?.latLngString ?: ""
                }
            }
            4 -> {
                val extraDestination = book.extraDestination
                val destination = book.destination
                // A null `isDropped` counts as not dropped. Example: `[A(isDropped=null)]`
                // navigates to A, and `[A(isDropped=true)]` navigates to the final destination.
                if (!extraDestination.isNullOrEmpty() && extraDestination[0].isDropped != true) {
                    str = extraDestination[0].latLngString
                } else {
                    str = destination?.latLngString ?: ""
                }
            }
            // The target is the stop with this screen's recipient order; with no recipient or no
            // match the string stays empty.
            14 -> {
                val deliveryInfo2 = book.deliveryInfo
                val recipients = deliveryInfo2?.recipients
                val stop3 = recipients?.find { it.order == recipient?.order }
                str = stop3?.address?.latLngString ?: ""
            }
            15 -> {
                val merchants = book.deliveryInfo?.merchants
                if (merchants != null) {
                    str = merchants?.firstOrNull()?.address?.latLngString ?: ""
                }
            }
        }
        val inflate = layoutInflater.inflate(R.layout.navigation_dialog, null as ViewGroup?)
        val builder = DialogFactory.createBuilder(activity!!)
        val btnGoogle = inflate.findViewById<Button>(R.id.btnGoogle)
        val btnWaze = inflate.findViewById<Button>(R.id.btnWaze)
        val btnHereMap = inflate.findViewById<Button>(R.id.btnHereMap)
        val btnTencent = inflate.findViewById<Button>(R.id.btnTencent)
        val btnCancel = inflate.findViewById<Button>(R.id.btnCancel)
        val currencyIso = presenter!!.currencyIso
        // All four intents are resolved before the dialog is shown, so unavailable buttons can be
        // hidden. A status outside 3, 4, 14, 15 and 17 passes an empty string to every helper.
        val googleNavigationResult = context!!.openGoogleMap(str, currencyIso)
        val wazeNavigationResult = context!!.openWaze(str)
        val hereMapNavigationResult = context!!.openHereMap(str)
        val tencentNavigationResult = context!!.openTencent(str, currencyIso)
        if (!googleNavigationResult.first) {
            btnGoogle.hide()
        }
        if (!wazeNavigationResult.first) {
            btnWaze.hide()
        }
        if (!hereMapNavigationResult.first) {
            btnHereMap.hide()
        }
        if (!tencentNavigationResult.first) {
            btnTencent.hide()
        }
        btnGoogle.setOnClick {
            // The click can arrive after the fragment is detached, when `startActivity` would
            // throw, so it stops here.
            if (!isAdded ) return@setOnClick
            startActivity(googleNavigationResult.second)
            listener?.cancel()
        }
        btnWaze.setOnClick {
            if (!isAdded ) return@setOnClick
            startActivity(wazeNavigationResult.second)
            listener?.cancel()
        }
        btnHereMap.setOnClick {
            if (!isAdded ) return@setOnClick
            startActivity(hereMapNavigationResult.second)
            listener?.cancel()
        }
        btnTencent.setOnClick {
            if (!isAdded ) return@setOnClick
            startActivity(tencentNavigationResult.second)
            listener?.cancel()
        }
        btnCancel.setOnClick {
            listener?.cancel()
        }
        builder.setView(inflate)
        builder.setCancelable(false)
        listener = builder.create()
        listener?.show()
    }

    /**
     * Fills the detail panel below the summary: booking id with a "#" prefix, passenger, tags,
     * flight, time, rate type, note, counts, addresses, fare, payment, avatar and the delivery
     * item value. It uses `requireView()` throughout, so it must run while the view exists;
     * `bindBook` calls it last.
     */
    fun bindBookDetails(book: Booking2) {
        requireView().findViewById<TextView>(R.id.tvBookId).text =
            String.format("#%s", bookId)


        requireView().findViewById<TextView>(R.id.tv_vehicle_type).text = book.vehicleType
        val paxName =
            if (book.psgName.isNullOrEmpty()) getString(R.string.no_name) else book.psgName
        val tvPaxName = requireView().findViewById<TextView>(R.id.tvPaxName)
        tvPaxName.text = paxName
        // Rank 1 adds the VIP icon; other ranks leave the drawables as the layout or an earlier
        // bind set them.
        if (book.rank == 1) {
            tvPaxName.compoundDrawablePadding = 8
            tvPaxName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                context?.drawableOf(R.drawable.ic_my_trips_vip),
                null
            )
        }

        if (book.pricingType == 1) {
            requireView().findViewById<ImageView>(R.id.imgAffiliateRide).show()
        } else {
            requireView().findViewById<ImageView>(R.id.imgAffiliateRide).hide()
        }
        if (book.isDispatchRideSharing) {
            requireView().findViewById<ImageView>(R.id.imgSharingRate).show()
        } else {
            requireView().findViewById<ImageView>(R.id.imgSharingRate).hide()
        }

        // Example: type 0 with flight text "XY 12" shows the on-curb label, " - ", then "XY 12"; a
        // type other than 0 or 1 with no flight hides the view entirely.
        val flightWithTerminal =
            if (book.hasFlightInfo()) book.airlineAndFlight else null
        val type = book.type
        var strType = 0
        when (type) {
            0 -> strType =
                R.string.on_curb
            1 -> strType =
                R.string.meet_greet
        }
        val tvFlight = requireView().findViewById<TextView>(R.id.tv_flight_info)

        if (strType != 0) {
            if (flightWithTerminal.isNullOrEmpty()) tvFlight.text = getString(strType) else tvFlight.text =
                String.format(
                    "%s - %s",
                    getString(strType),
                    flightWithTerminal
                )
        } else {
            if (flightWithTerminal.isNullOrEmpty()) tvFlight.hide() else tvFlight.text =
                flightWithTerminal
        }

        // The trailing detail icon appears only when `ident` is set, matching the click below,
        // which does nothing without it.
        tvFlight.setCompoundDrawablesRelativeWithIntrinsicBounds(
            context?.drawableOf(R.drawable.ic_flight_info),
            null,
            if (!book.ident.isNullOrEmpty()) context?.drawableOf(R.drawable.ic_detail) else null,
            null
        )

        // Each click observes the returned LiveData on the view lifecycle and shows the flight
        // dialog for every value it emits.
        onClick(tvFlight) {
            if (!book.ident.isNullOrEmpty()) {
                presenter?.loadBookDetails(book.ident!!, book.departureTime, book.faFlightID)
                    ?.observe(this.viewLifecycleOwner, {
                        FlightInfoDialog(requireActivity(), it, presenter!!.isTripActive, book).show()
                    })
            }
        }


        //booking time
        val bookingTime = Calendar.getInstance()
        if (book.pickUpTime.isNullOrEmpty()) {
            (requireView().findViewById<TextView>(R.id.tvTime)).text = getString(R.string.now)
        } else {
            val pickupDate = Calendar.getInstance()

            // The time text is formatted in the pickup's timezone, so `pickup` must be non-null
            // when `pickUpTime` is set.
            pickupDate.timeInMillis = DateTimeUtils.parse(book.pickUpTime!!).time
            val timeStr =
                DateTimeUtils.format(book.pickUpTime!!, book.pickup!!.timezone, presenter!!.isTripActive)
            val nCurrentDay = bookingTime[Calendar.DAY_OF_MONTH]
            bookingTime[Calendar.DAY_OF_MONTH] = nCurrentDay + 1
            val nTomorrow = bookingTime[Calendar.DAY_OF_MONTH]
            val tvTime = requireView().findViewById<TextView>(R.id.tvTime)
            // "Today" and "tomorrow" compare day, month and year; tomorrow against bookingTime after
            // the rollover, so a pickup on February 1 counts as tomorrow on January 31.
            val now = Calendar.getInstance()
            if (nCurrentDay == pickupDate[Calendar.DAY_OF_MONTH] && now[Calendar.MONTH] == pickupDate[Calendar.MONTH] &&
                now[Calendar.YEAR] == pickupDate[Calendar.YEAR])
                tvTime.text = getString(R.string.pick_up_today, timeStr)
            else if (nTomorrow == pickupDate[Calendar.DAY_OF_MONTH] &&
                bookingTime[Calendar.MONTH] == pickupDate[Calendar.MONTH] && bookingTime[Calendar.YEAR] == pickupDate[Calendar.YEAR]
            ) {
                tvTime.text = getString(R.string.pick_up_tomorrow, timeStr)
            } else tvTime.text = timeStr
        }

        //type rate
        val sTypeRate =
                when {
                    book.typeRate == 2 -> book.packageRateName
                    book.typeRate == 3 -> getString(R.string.round_trip)
                    book.typeMode == 1 -> getString(R.string.from_airport)
                    book.typeMode == 2 -> getString(R.string.to_airport)
                    else -> {
                        requireView().findViewById<TextView>(R.id.tv_type_rate).hide()
                        ""
                    }
                }
        requireView().findViewById<TextView>(R.id.tv_type_rate).text = sTypeRate

        //note
        if(book.superHelper){
            book.instructions?.let { packageNote ->
                val tvNote = requireView().findViewById<TextView>(R.id.tvNote).apply {
                    setHint(R.string.items_to_get)
                    show()
                    text = packageNote.content
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_note, 0, R.drawable.ic_detail, 0
                    )
                }
                onClick(tvNote) {
                    startActivity(
                        NoteActivity.createIntent(
                            requireActivity(),
                            packageNote
                        )
                    )
                }
            }
        }else{
            val tvNote = requireView().findViewById<TextView>(R.id.tvNote)
            if (book.note.isNullOrEmpty()) tvNote.hide()
            else {
                tvNote.text = book.note
                tvNote.show()
                tvNote.setIconClick(R.drawable.ic_note) {
                    activity?.also {
                        it.showMessage(
                            getString(R.string.note),
                            book.note!!
                        )
                    }
                }
            }
        }

        // The whole passenger and luggage row goes only when both counts are null; otherwise each
        // count hides on its own.
        if (book.paxNumber == null && book.luggageNumber == null) requireView().findViewById<View>(R.id.viewPersonLuggage).hide()
        val tvPerson = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPerson)
        if (book.paxNumber == null) tvPerson!!.hide() else tvPerson!!.text =
            book.paxNumber.toString()
        val tvLuggage = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvLuggage)
        if (book.luggageNumber == null) tvLuggage!!.hide() else tvLuggage!!.text =
            book.luggageNumber.toString()

        //pick up
        val pick: Address2 = book.pickup!!
        // Passed as the format argument to `shortAddress` and `subAddress` for every address in
        // this panel.
        val schemeDistances = presenter!!.pendingCount3

        val tvPickup = requireView().findViewById<TextView>(R.id.tvPickup)
        val tvPickupSub = requireView().findViewById<TextView>(R.id.tvPickupSub)

        if (pick.addressDetails != null) {
            tvPickup.text = pick.shortAddress(schemeDistances)
            tvPickupSub.text = pick.subAddress(schemeDistances)
        } else {
            tvPickupSub.hide()
            tvPickup.text = pick.address
        }

        // Trip bookings show their 1-based order numbers. Example: `pickUpOrder` 0 shows "1". Both
        // orders must be set for a trip booking, or the `!!` throws.
        if (!book.tripId.isNullOrEmpty()) {
            val tvPick = requireView().findViewById<TextView>(R.id.imvPick)
            tvPick.background = activity?.drawableOf(
                R.drawable.circle_pickup
            )
            tvPick.text = (book.pickUpOrder!! + 1).toString()
            val tvDes = requireView().findViewById<TextView>(R.id.imvDes)
            tvDes.background = activity?.drawableOf(
                R.drawable.circle_destination
            )
            tvDes.text = (book.dropOffOrder!! + 1).toString()
        }

        //destination
        if (book.destination != null && !book.destination?.address.isNullOrEmpty()) {
            val tvDestination = requireView().findViewById<TextView>(R.id.tvDestinationInfo)
            val tvDestinationSub = requireView().findViewById<TextView>(R.id.tvDestinationSub)
            tvDestination.show()
            if (book.destination?.addressDetails != null) {
                tvDestination.text = book.destination?.shortAddress(schemeDistances)
                val destinationSub = book.destination?.subAddress(schemeDistances)
                if (!destinationSub.isNullOrEmpty()) {
                    tvDestinationSub.show()
                    tvDestinationSub.text = destinationSub
                }
            } else {
                tvDestinationSub.hide()
                tvDestination.text = book.destination?.address
            }

            //extra destination
            if (!book.extraDestination.isNullOrEmpty()) {
                val tvExDestination =
                    requireView().findViewById<TextView>(R.id.tvExDestinationInfo)
                val tvExtraSub = requireView().findViewById<TextView>(R.id.tvExDestinationSub)
                tvExDestination.show()
                requireView().findViewById<TextView>(R.id.imvExDes).show()
                if (book.extraDestination!![0].addressDetails != null) {
                    tvExDestination.text =
                        book.extraDestination!![0].shortAddress(
                            schemeDistances
                        )
                    tvExtraSub.text =
                        book.extraDestination!![0].subAddress(
                            schemeDistances
                        )
                } else {
                    tvExtraSub.hide()
                    tvExDestination.text = book.extraDestination!![0].address
                }
                val tvDes = requireView().findViewById<TextView>(R.id.imvDes)
                tvDes.background = activity?.drawableOf(
                    R.drawable.circle_destination
                )
                tvDes.text = "2"
            }
        }

        //payment
        val price = (if(book.deliveryInfo != null){ book.fare ?: 0.0}
        else if (book.tripId != null) {
            book.fare ?: 0.0
        } else if (isArrivalMode) {
            book.totalWithoutPromo
        } else {
            book.fare ?: 0.0
        })

        val isFounderFund = book.isFounderFund
        val isShowFare = presenter?.isBookPaid(book.vehicleType)!!

        // Example: a price of 15.0, a destination whose formatted address is empty and a null
        // `typeRate` give true, so the fare hides unless the booking is founder-funded or part of
        // a trip.
        val isHideFare =
            if (price == 0.0 && book.destination == null) true else {
                (book.destination?.let { formatAddress(it) }.isNullOrEmpty()
                        && (book.typeRate ?: 0) == 0)
            }

        val fare = requireView().findViewById<TextView>(R.id.tvFare)
        // A founder-fund fare is always shown from `fare`; otherwise trip bookings always show the
        // price, while other bookings show it only when the presenter marks this vehicle type paid
        // and the fare is not hidden.
        if (isFounderFund) {
            fare!!.text =
                MoneyFormatter.format( book.currencyISO, book.fare ?: 0.0)
            fare.show()
        } else {
            if ((!isShowFare || isHideFare) && book.tripId.isNullOrEmpty()) {
                fare!!.hide()
            } else {
                fare!!.text = MoneyFormatter.format(
                    book.currencyISO,
                    price ?: 0.0
                )
                fare.show()
            }
        }

        val tvPaymentMethod =
            requireView().findViewById<TextView>(R.id.tvPaymentMethod)
        // A `paymentText` of 0 is the "no label" case; a non-zero value is a string resource id
        // for `setText`.
        if (presenter!!.isPaymentMethodHidden() || book.paymentText == 0)
            tvPaymentMethod.hide()
        else {
            tvPaymentMethod!!.background =
                if (book.isOfflinePayment) activity?.drawableOf(
                    R.drawable.bg_tag_offline
                ) else activity?.drawableOf(
                    R.drawable.bg_tag_online
                )
            tvPaymentMethod.setText(book.paymentText)
        }

        val tvPromoCode =
            requireView().findViewById<TextView>(R.id.tvPromo)
        if (book.promoValue.isNullOrEmpty()) tvPromoCode.hide()
        else {
            tvPromoCode.show()
            // The promo text is replaced only for founder funds; otherwise the view keeps whatever
            // text it already has.
            if (isFounderFund) tvPromoCode!!.text = getString(R.string.founder_fund)
        }

        // Fare, method and promo are checked after each has been shown or hidden above, so the
        // whole payment row hides only when all three ended up gone.
        if (fare.visibility == View.GONE && tvPaymentMethod.visibility == View.GONE
            && tvPromoCode.visibility == View.GONE
        ) {
            requireView().findViewById<ConstraintLayout>(R.id.viewPaymentInfo)
                .hide()
        }


        //avatar
        if (!book.psgAvatar.isNullOrEmpty()) {
            // The avatar URL is the avatar base URL with psgAvatar appended.
            Glide.with(activity).load(presenter!!.getAvatarBaseUrl() + book.psgAvatar).asBitmap().into(
                object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        transition: GlideAnimation<in Bitmap>?
                    ) {
                        if (resource != null) {
                            // the fragment's view may already be gone when the image arrives
                            val avatar =
                                this@BookDetailFragment.view?.findViewById<CircleImageView>(R.id.imvAvatar)
                                    ?: return
                            avatar.setImageBitmap(resource)
                        }
                    }
                }
            )
        }

        // Delivery bookings show the item value and a tag. When both cash flags are true, the
        // cash-on-pickup block runs second and its value, colour, tag and payment request replace
        // the cash-on-delivery ones.
        if(book.deliveryInfo != null) {
            requireView().findViewById<LinearLayout>(R.id.ll_info_personal).show()
            if(book.deliveryInfo?.cashOnDelivery?:false){
                requireView().findViewById<ConstraintLayout>(R.id.viewItemValue)
                    .show()
                val itemValue = book.deliveryInfo!!.totalAmountCOD
                requireView().findViewById<TextView>(R.id.tvItemValue)
                    .apply {
                        text = itemValue
                        setTextColor(Color.parseColor("#CAEDC9"))
                    }

                requireView().findViewById<TextView>(R.id.tvDeliveryType).apply {
                    show()
                    text = context.getString(R.string.cod)
                    background = context.drawableOf(
                        R.drawable.bg_tag_cod
                    )
                }

                // The first recipient's `menuId` is sent as the first argument of `loadPayment`.
                loadPayment(
                    book.deliveryInfo?.recipients?.firstOrNull()?.menuData?.menuId,
                    book.currencyISO
                )
            }
            if(book.deliveryInfo?.cashOnPickUp?:false){
                requireView().findViewById<ConstraintLayout>(R.id.viewItemValue)
                    .show()
                val itemValue = book.deliveryInfo!!.totalAmountCOP
                requireView().findViewById<TextView>(R.id.tvItemValue)
                    .apply {
                        text = itemValue
                        setTextColor(Color.parseColor("#5AC8FA"))
                    }

                requireView().findViewById<TextView>(R.id.tvDeliveryType).apply {
                    show()
                    text = context.getString(R.string.cop)
                    background = context.drawableOf(
                        R.drawable.bg_tag_cop
                    )
                }

                loadPayment(
                    book.deliveryInfo?.merchants?.firstOrNull()?.menuData?.menuId,
                    book.currencyISO
                )
            }
            requireView().findViewById<ConstraintLayout>(R.id.viewPaxInfo).hide()


            // Statuses 3 and 17 show the total over all recipients; other statuses show this
            // stop's fare. A null result (no recipient or no fare entry) leaves the fare view as
            // set above.
            val fareStr:String? = when(book.status){
                3, 17 -> getTotalFareText(book)
                else -> getFareForRecipient(book, recipient?.order)
            }
            if(fareStr != null){
               fare.apply {
                            show()
                            text = fareStr
                        }
            }
        }
    }

    /**
     * Asks once for the current position. On a fix while attached, it hides the locate button and,
     * only after the camera has started, rebuilds the markers around that point.
     */
    private fun requestLocationUpdates() {
        requestLocation { location ->
            if (isAdded && location != null) {
                val floatingButton = requireView().findViewById<FloatingActionButton>(R.id.btn_location)
                floatingButton.hideView()
                val startPoint = LatLng(location.latitude, location.longitude)
                if (isOnline) {
                    updateMapMarkers(startPoint)
                }
            }
        }
    }

    /**
     * The duration is in minutes and the timer starts from what remains after `elapsedTime`,
     * ticking every 10 ms. Example: 5 minutes (300000 ms) with 120000 elapsed runs 180000 ms. A
     * null duration and no elapsed time gives 0, which finishes at once.
     */
    private fun startCountdown(book: Booking2) {
        val countdownFrom = book.countdownDuration ?: 0
        countDownTimer?.cancel()
        val countDownEndTime: Long = countdownFrom.toLong() * 60000
        countDownTimer = object : CountDownTimer(countDownEndTime - elapsedTime, 10) {
            override fun onTick(millisUntilFinished: Long) {
                // Saving the elapsed share on each tick lets `onDestroyView` store it, so a
                // recreated view restarts the timer with only the remaining time.
                setLastUpdateTime(countDownEndTime - millisUntilFinished)
                val timer = DateFormatter.format(millisUntilFinished)
                val tripId = book.tripId
                // A direct booking shows the timer in `tv_time`; a trip booking shows it on the
                // disabled arriving button with the no-show icon.
                if (tripId.isNullOrEmpty()) {
                    val tvTime = view?.findViewById<TextView>(R.id.tv_time)
                    tvTime?.text = timer
                } else {
                    val tvTime = view?.findViewById<TextView>(R.id.btn_arriving)
                    tvTime?.isEnabled = false
                    tvTime?.text = timer
                    tvTime?.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_no_show_2,0,0)
                }
            }

            // At the end, a direct booking swaps the timer for the no-show button, while a trip
            // booking re-enables the arriving button and closes any open dialog.
            override fun onFinish() {
                val tripId = book.tripId
                if (tripId.isNullOrEmpty()) {
                    val tvTime = view?.findViewById<TextView>(R.id.tv_time)
                    tvTime?.hideView()
                    val imvNoShow = view?.findViewById<ImageButton>(R.id.imv_no_show)
                    // enable no show
                    imvNoShow?.showView()
                } else {
                    val tvTime = view?.findViewById<TextView>(R.id.btn_arriving)
                    tvTime?.isEnabled = true
                    dismissDialogs()
                }
            }
        }
        countDownTimer?.start()
    }

    /**
     * Reopens the bookings screen for this booking, passing the current stop order so the same
     * stop is chosen again.
     */
    fun reloadBook() {
        openBooksActivity(bookId)
    }

    /**
     * Direct rides redraw here; bookings inside a trip or with delivery info go back through
     * `BooksActivity`, which picks the screen to show.
     */
    private fun handleBookUpdate() {
        val book = loadBook() ?: return
        if (isDirectBook(book)) {
            renderBook(book)
        } else {
            openBooksActivity(bookId)
        }
    }

    private fun hasTripId(): Boolean {
        // This sets policeNumber to vehicleType, or to regionCode when vehicleType is empty.
        policeNumber = presenter?.vehicleType
        if (policeNumber.isNullOrEmpty()) {
            policeNumber = presenter?.regionCode
        }
        return !policeNumber.isNullOrEmpty()
    }

    /**
     * Works in two rounds. The first call asks for any missing permission with code 103, and
     * `onRequestPermissionsResult` calls back here. Once nothing is missing it creates an image
     * file and starts the camera with request code 3. A failure creating the file is swallowed,
     * and `photoUri` keeps its earlier value.
     */
    private fun requestCameraPermissionsAndCapture() {
        deliveryPhotoPaths = ArrayList()
        if (DeviceUtil.isPermissionDenied(context!!, Manifest.permission.CAMERA)) {
            deliveryPhotoPaths!!.add(Manifest.permission.CAMERA)
        }
        if (DeviceUtil.isPermissionDenied(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            deliveryPhotoPaths!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (deliveryPhotoPaths!!.isNotEmpty()) {
            requestPermissions(deliveryPhotoPaths!!.toTypedArray(), REQUEST_PERMISSION_CODE)
        } else {
            val photoCaptureIntent = Intent()
            runCatching {
                photoUri = CropActivity.helper.let { it.getUriForFile(context!!, it.createImageFile(context!!, null)) }
            }
            // Lets the camera app write to the content URI passed as `EXTRA_OUTPUT`.
            photoCaptureIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            photoCaptureIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(photoCaptureIntent, 3)
        }
    }

    private fun showDropOffError() {
        activity?.showToast(R.string.error_location_drop_off, false)
    }

    /**
     * The middle argument is always null here; only the booking id and the stop order are passed.
     */
    private fun openBooksActivity(bookId: String) {
        activity?.let {
            startActivity(BooksActivity.Launcher.newIntent(it, bookId, null, recipient?.order))
        }
    }

    private fun showChangeDestinationError() {
        activity?.showToast(R.string.error_change_destination, false)
    }

    /**
     * Finishing the activity after starting the main screen means back does not return to a
     * booking that no longer exists.
     */
    private fun goToMainActivity() {
        activity?.apply {
            startActivity(MainActivity.createIntent(this, false))
            finish()
        }
    }

    /**
     * Finds this stop's entry in the ETA fare. A null order matches nothing and gives null.
     * Example: recipients with orders 1 and 2 and totals 5.0 and 7.5, asked for order 2, give 7.5
     * formatted in the booking's currency.
     */
    private fun getFareForRecipient(book: Booking2, order: Int?): String? {
        val currencyIso = book.currencyISO
        return book.etaFare?.recipients?.find { order != null && it.order == order }?.let {
            MoneyFormatter.formatAmount(currencyIso, it.total)
        }
    }

    private fun updateDestinationMarker(rd: Address2) {
        showDestination(rd)
        rd.geo?.let { geo ->
            val book = loadBook() ?: return
            val bitmap = when (book.status) {
                3 -> createMarkerBitmap(R.drawable.ic_marker_primary)
                4 -> {
                    if (book.extraDestination.isNullOrEmpty()) {
                        createMarkerBitmap(R.drawable.ic_marker_red)
                    } else {
                        createMarkerBitmap(R.drawable.ic_marker_red_number, 2)
                    }
                }
                else -> null
            }
            val position = LatLng(geo[1], geo[0])
            if (destinationMarker != null) {
                destinationMarker!!.setPosition(geo[1], geo[0])
            } else if (bitmap != null) {
                destinationMarker = addBitmapMarker(bitmap, position)
            }
            requestLocation { location ->
                if (isAdded && location != null) {
                    val currentPosition = LatLng(location.latitude, location.longitude)
                    val boundsBuilder = LatLngBounds.Builder()
                    book.extraDestination?.let {
                        if (it.isNotEmpty()) {
                            val extraDropOff = it[0]
                            boundsBuilder.include(extraDropOff.latLng)
                        }
                    }
                    boundsBuilder.include(currentPosition)
                    boundsBuilder.include(position)

                    val results = FloatArray(1)
                    Location.distanceBetween(
                        currentPosition.latitude,
                        currentPosition.longitude,
                        position.latitude,
                        position.longitude,
                        results
                    )
                    if (results[0] > 200) {
                        val delegate = requireView().findViewById<QUpMap>(R.id.map)
                        delegate.moveToBounds(boundsBuilder.build())
                    }
                }
            }
        }
    }

    /**
     * `number` is forwarded to the drawable helper; a drawable that cannot be turned into a bitmap
     * throws at the `!!`.
     */
    private fun createMarkerBitmap(resId: Int, number: Int? = null): Bitmap {
        return context!!.getBitmapFromVectorDrawable(resId, number)!!
    }

    /**
     * Switches the screen to the event's booking id, so every later `loadBook` reads that booking;
     * only the balance note is refreshed here. An event without an id changes nothing.
     */
    @Subscribe
    fun onBookChanged(model: BookChangeModel) {
        model.bookId?.let { id ->
            this.bookId = id
            val book = loadBook() ?: return
            updateBalanceNote(book)
        }
    }

    /**
     * `onActivityResult` passes `bookId` as the note and `pendingRequest` as the instruction type
     * (1234 delivery photo, 1235 goods photo). The result pair is the stop order and the stored
     * data; results for another order are ignored, and an empty list shows an error.
     */
    private fun uploadImage(file: File, note: String?, instructionType: Int, recipient: ShipmentOrder.Stop?) {
        presenter!!.uploadPhoto(file, note, instructionType, recipient).observe(viewLifecycleOwner, Observer { result ->
            if (result.first == recipient?.order) {
                if (result.second.isNotEmpty()) {
                    // Success clears the pending request and redraws, so a repeated action no
                    // longer asks for the photo.
                    reloadPhotos()
                } else {
                    activity?.showToast(R.string.error_update_image_instruction, false)
                }
            }
        })
    }

    /**
     * The first argument receives a menu id from `bindBookDetails`; a null currency becomes "USD".
     */
    private fun loadPayment(fare: String?, currencyIso: String?) {
        presenter!!.loadFormattedAmount(fare, currencyIso ?: "USD").observe(viewLifecycleOwner, ImageChangeObserver(this))
    }

    /**
     * Only the first alternate phone counts. Example: `["", "123"]` keeps `psgPhone`, because the
     * empty first entry is skipped and the second is never read.
     */
    private fun updatePassengerPhone(phones : ArrayList<String>) {
        val book = loadBook() ?: return
        passengerPhone = book.psgPhone
        if (phones.isNotEmpty()) {
            val anotherPhone = phones[0]
            if (anotherPhone.isNotEmpty()) {
                passengerPhone = anotherPhone
            }
        }
    }

    /**
     * Gets a position, asks the presenter for nearby data at that point, and opens the SOS dialog
     * each time that LiveData emits. The dialog lists `items`, which the `loadMessages` observer
     * fills. No fix, or a detached fragment, shows nothing.
     */
    private fun observeLocationForBook() {
        requestLocation { location ->
            if (isAdded && location != null) {
                presenter?.let {
                    val sosNumbersLiveData = it.loadNearbyLocations(location.latitude, location.longitude)
                    sosNumbersLiveData?.observe(viewLifecycleOwner, Observer { _ ->
                        showSosDialog()
                    })
                }
            }
        }
    }

    private fun getTotalFareText(book: Booking2): String {
        val currencyIso = book.currencyISO
        // This sums the totals of all recipients, so 12.5 and 7.5 give 20.0. When etaFare or its
        // recipients are null or empty, the total is 0.0.
        val fare = book.etaFare?.recipients?.sumOf { it.total } ?: 0.0
        return MoneyFormatter.formatAmount(currencyIso, fare)
    }

    /**
     * `order` is a position in the delivery lists: merchants pass 0 and recipients pass their list
     * index, not their stop order.
     */
    private fun openPackageInfo(book: Booking2, order: Int?) {
        startActivity(PackageInfoActivity.createIntent(context!!, book, order))
    }

    /**
     * Any result other than OK is reported as a drop-off location error.
     */
    fun handleActivityResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            onDetailChanged()
        } else {
            showDropOffError()
        }
    }

    private fun showConfirmDialog(message: String) {
        activity?.showMessage(message) {
            loadBook()
        }
    }

    /**
     * Maps status codes from `bookStatusEvents`: -2 redraws in place, 7 opens the completion
     * screen, and null or any unlisted code goes through `handleBookUpdate`.
     */
    fun handleStatusAction(status: Int?) {
        when (status) {
            4 -> resumeBook()
            9 -> continueTrip()
            5 -> reloadBook()
            3 -> refreshBook()
            -2 -> {
                val book = loadBook() ?: return
                renderBook(book)
            }
            7 -> activity?.let { startActivity(BooksActivity.Launcher.newCompleteIntent(it, bookId, "", null)) }
            else -> handleBookUpdate()
        }
    }

    /**
     * Fills the summary views above the detail panel: services, passenger, counts, note, payment
     * tag, promo and fare. It then loads fleet settings for destination editing, tags delivery
     * types, follows the driver once the map is ready, decides VoIP, and finally calls
     * `bindBookDetails`. `renderBook` calls it first, so the status rules there override what is
     * set here.
     */
    private fun bindBook(book: Booking2) {
        val addiService = book.services
        val bookExtra = mutableListOf<String>()
        if (!addiService.isNullOrEmpty()) {
            val active = addiService.filter { it.active }
            // Only active services are listed; each of them must have a name, or the `!!` throws.
            bookExtra.addAll(active.map { it.name!! })
        }
        val dotSeparator = ", "
        if (bookExtra.isNotEmpty()) {
            val additionalTextNew = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditionalNew) as TextView?
            additionalTextNew?.show()
            val additionalText = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional) as TextView?
            additionalText?.show()
            val tvAdditionalNew = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditionalNew) as TextView?
            tvAdditionalNew?.text = TextUtils.join(dotSeparator, bookExtra)
            val tvAdditional = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional) as TextView?
            tvAdditional?.text = TextUtils.join(dotSeparator, bookExtra)
        } else {
            val additionalTextNew = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditionalNew) as TextView?
            additionalTextNew?.hide()
            val additionalText = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional) as TextView?
            additionalText?.hide()
        }
        // The click listeners are attached even when no service is active; the dialog then returns
        // at once because nothing is shown.
        val tvAdditionalNew2 = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditionalNew)
        tvAdditionalNew2.onClick {
            showAddServicesDialog(addiService, book.currencyISO)
        }
        val tvAdditional2 = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional)
        tvAdditional2.onClick {
            showAddServicesDialog(addiService, book.currencyISO)
        }
        // For a booking outside a trip, the name, pax and luggage views hide here and only the
        // combined bottom line may show. The block below only sets their text, so they stay
        // hidden.
        if (book.tripId.isNullOrEmpty()) {
            val tvName = requireView().findViewById<TextView>(ViewIds.tv_psg_name)
            val tvPaxNumber = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_number)
            val tvPaxLuggage = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_luggage)
            tvName.hide()
            tvPaxNumber.hide()
            tvPaxLuggage.hide()
            if (book.paxNumber != null && book.luggageNumber != null) {
                val paxLuggageBottom =
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_luggage_bottom)
                paxLuggageBottom.show()
                paxLuggageBottom.text = getString(
                    R.string.pax_luggage_number,
                    book.paxNumber?.toString(),
                    book.luggageNumber?.toString()
                )
            }
        }
        val name = if (book.psgName.isNullOrEmpty()) getString(R.string.no_name) else book.psgName
        val tvName = requireView().findViewById<TextView>(ViewIds.tv_psg_name)
        tvName.text = name
        if (book.paxNumber == null) {
            val tvPaxNumber = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_number)
            tvPaxNumber.hide()
        } else {
            val tvPaxNumber = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_number)
            tvPaxNumber.text = book.paxNumber.toString()
        }
        if (book.luggageNumber == null) {
            val tvLuggageNumber = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_luggage)
            tvLuggageNumber.hide()
        } else {
            val tvPaxLuggage = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_pax_luggage)
            tvPaxLuggage.text = book.luggageNumber.toString()
        }
        if (book.superHelper) {
            book.instructions?.let { instruction ->
                val hasInstructions = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNoteNew)
                hasInstructions.show()
                hasInstructions.hint = getString(R.string.items_to_get)
                hasInstructions.text = instruction.content
                hasInstructions.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, R.drawable.ic_detail, 0)
                hasInstructions.onClick {
                    startActivity(NoteActivity.createIntent(activity!!, instruction))
                }
            }
        } else {
            if (book.note.isNullOrEmpty()) {
                val noteNew = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNoteNew)
                noteNew.hide()
            } else {
                val tvNote = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNoteNew)
                tvNote.text = book.note
                val noteNew = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNoteNew)
                noteNew.show()
                noteNew.setClickListener {
                    activity?.showMessage(getString(R.string.note), book.note!!)
                }
            }
        }
        if (book.paymentText == 0) {
            val methodOnTop = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPaymentMethodOnTop)
            methodOnTop.hide()
        } else {
            val tvPaymentMethodOnTop =
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvPaymentMethodOnTop)
            if (book.isOfflinePayment) {
                tvPaymentMethodOnTop.background =
                    activity?.getDrawableCompat(R.drawable.bg_tag_offline)
            } else {
                tvPaymentMethodOnTop.background =
                    activity?.getDrawableCompat(R.drawable.bg_tag_online)
            }
            tvPaymentMethodOnTop.setText(book.paymentText)
        }

        // `required` uses the same fare rule as `bindBookDetails`. Here, though, only a `typeRate`
        // of exactly 0 can hide the fare, while a null `typeRate` keeps it.
        val isPaid = presenter!!.isBookPaid(book.vehicleType)
        val required =
            if (book.deliveryInfo != null) book.fare ?: 0.0 else if (book.tripId != null) book.fare
                ?: 0.0 else if (isArrivalMode) book.totalWithoutPromo else book.fare ?: 0.0
        val type = book.typeRate
        val hideFare = required == 0.0 && book.destination == null &&
                type != null && type == 0
        if (book.promoValue.isNullOrEmpty()) {
            val detailTvPromo = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_promo_on_top)
            detailTvPromo.hide()
        } else {
            val detailTvPromo = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_promo_on_top)
            detailTvPromo.show()
            if (book.isFounderFund) {
                requireView().findViewById<AppCompatImageView>(ViewIds.imvDetailFounderFund).show()
                detailTvPromo.text = getString(R.string.founder_fund)
                requireView().findViewById<AppCompatImageView>(ViewIds.imvDetailFounderFund).onClick {
                    // The view intent is sent only when bookState (the support phone) is non-empty.
                    if (!bookState.isNullOrEmpty()) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("com.example.driver.founder:")
                        )
                        startActivity(intent)
                    }
                }
            }
        }
        if (book.isFounderFund) {
            val tvEtaFareOnTop = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_eta_fare_on_top)
            tvEtaFareOnTop.text = CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
            tvEtaFareOnTop.show()
        } else {
            // The fare is shown for a priced booking of a matching vehicle type, or for any trip
            if (isPaid && !hideFare || book.tripId.isNullOrEmpty() == false) {
                val tvEtaFareOnTop =
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_eta_fare_on_top)
                tvEtaFareOnTop.text = CurrencyFormatter.format(book.currencyISO, required ?: 0.0)
                tvEtaFareOnTop.show()
            } else {
                val tvEtaFareOnTop =
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_eta_fare_on_top)
                tvEtaFareOnTop.hide()
            }
        }
        // `fleetId` and `vehicleType` must be set, or the `!!` throws. The answer arrives later
        // and toggles the destination edit controls.
        presenter?.loadFleetVehicles(
            book.fleetId!!,
            book.vehicleType!!,
            book.corporateId ?: ""
        )?.observe(viewLifecycleOwner, Observer {
            it?.let {
                // The destination is editable only for status 4 without extra destinations
                isTracking = it.editDestination && book.status == 4 &&
                        book.extraDestination.isNullOrEmpty()
                // Destination edits go through the `tvDestination` click, which opens the location
                // picker, so its clickability follows `isTracking`.
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvDestination).isClickable = isTracking
                if (isTracking) requireView().findViewById<ImageView>(ViewIds.imvEditDestination).show()
                else requireView().findViewById<ImageView>(ViewIds.imvEditDestination).hide()
            }
        })
        observeList()
        book.deliveryInfo?.let {
            if (it.cashOnPickUp) {
                requireView().findViewById<TextView>(ViewIds.tv_delivery_type)
                    .apply {
                        show()
                        text = context.getString(R.string.cop)
                        background = context.getDrawableCompat(R.drawable.bg_tag_cop)
                    }
            }
        }
        book.deliveryInfo?.let {
            if (it.isShopForYou) {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.vItemToGet).show()
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvItemToGet).show()
            }
        }
        if (isOnline) {
            requestLocationUpdates()
        }

        // VoIP hiding applies only when the driver has no assigned trip; `renderBook` may show the
        // call button again by status.
        if (!presenter!!.hasAssignedTrip()) {
            if (!book.isShowVoip(presenter!!.isTracking())) {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.btn_call).hide()
            }
        }
        bindBookDetails(book)
    }

    /**
     * Replaces the package rows: the container is emptied, then one row is added per valid data
     * entry. A null detail keeps the old rows.
     */
    private fun showPackageInfo(packageDetail: MenuDetail?) {
        if (packageDetail == null) return
        requireView().findViewById<LinearLayout>(ViewIds.viewPackageInfo).removeAllViews()

        packageDetail.data?.forEach { data ->
            if (data.validData) {
                val row = ModifierRowFactory.create(data, activity!!)
                requireView().findViewById<LinearLayout>(ViewIds.viewPackageInfo)
                    .addView(row.getView())
            }
        }
    }

    /**
     * The start position may be null when no fix is available; the map is then set up without one.
     * `isAdded` is checked inside the callback because the location can arrive after detach.
     */
    fun loadMap() {
        requestLocation { location ->
            val detailedLatLng = location?.let { LatLng(it.latitude, it.longitude) }
            if (!isAdded) return@requestLocation
            requireView().findViewById<QUpMap>(ViewIds.map)
                .setupMap(childFragmentManager, presenter!!.isSignatureRequired(), detailedLatLng, object : QUpMap.MapListener() {
                    // From here on, location fixes update the markers; `prepareDialog` immediately
                    // draws them around the driver.
                    override fun onCameraStart() {
                        isOnline = true
                        prepareDialog()
                    }

                    // A marker tap brings back the locate button that `requestLocationUpdates`
                    // hides.
                    override fun onMarkerClick() {
                        requireView().findViewById<FloatingActionButton>(ViewIds.btn_location).show()
                    }
                })
        }
    }

    fun observeViewModel() {
        presenter!!.bookStatusEvents.observe(viewLifecycleOwner, object : Observer<Pair<String?, Int?>?> {
            override fun onChanged(v: Pair<String?, Int?>?) {
                // Status events for other bookings are ignored.
                if (v?.first == bookId) {
                    handleStatusAction(v!!.second)
                }
            }
        })
        presenter!!.messageEvents.observe(viewLifecycleOwner, object : Observer<Any?> {
            override fun onChanged(v: Any?) {
                // Values of type String become the main button's text; Int values select a stop
                // and redraw. Other types are ignored.
                if (v is String) {
                    setStatusText(v)
                } else if (v is Int) {
                    setSelectedIndex(v)
                }
            }
        })
    }

    /**
     * `geo` holds longitude at index 0 and latitude at index 1. The dot is blue while sharing is
     * current and grey after timeout. A new marker is added on each call, so callers remove or
     * check the old one first.
     */
    fun showSharedLocation(booking: Booking2) {
        if (booking.isShareLocation) {
            val location = booking.geo
            if (location != null) {
                val dt = if (!booking.isShareTimeout) R.drawable.ic_bluedot else R.drawable.ic_greydot
                presenter!!.markBookViewed(bookId)
                userMarker = addMarker(2, dt, LatLng(location[1], location[0]))
            }
        }
    }

    /**
     * Rebuilds the delivery party list from scratch: pickup as type 0, each merchant as 1, each
     * recipient as its index plus 2. The pickup row's click does nothing.
     */
    fun bindDeliveryInfo(booking: Booking2) {
        val deliveryInfo = booking.deliveryInfo ?: return
        val stops = deliveryInfo.recipients ?: return
        val totalOrders = stops.size
        val nextIndex = presenter!!.pendingCount3
        viewPersonalInfo.removeAllViews()
        if (deliveryInfo.pickup?.address != null) {
            val pickView = DeliveryPartyView(context!!, deliveryInfo.pickup, 0, nextIndex, totalOrders, true) {}
            viewPersonalInfo.addView(pickView)
        }
        deliveryInfo.merchants?.forEach { shop ->
            val actionDropView = DeliveryPartyView(context!!, shop, 1, nextIndex, totalOrders, true) { openPackageInfo(booking, 0) }
            viewPersonalInfo.addView(actionDropView)
        }
        deliveryInfo.recipients?.forEachIndexed { index, deliveryInfo ->
            val actionDropView = DeliveryPartyView(context!!, deliveryInfo, index + 2, nextIndex, totalOrders, true) { openPackageInfo(booking, index) }
            viewPersonalInfo.addView(actionDropView)
        }
        // Package info is only shown for a single order
        if (totalOrders > 1) {
            hideView(viewPackageInfo)
        } else {
            showView(viewPackageInfo)
            val menuData = if (deliveryInfo.isShopForYou) deliveryInfo.merchants?.get(0)?.menuData else deliveryInfo.recipients?.get(0)?.menuData
            menuData?.let {
                presenter!!.loadMenu(it, booking.currencyISO ?: "").observe(viewLifecycleOwner, object : Observer<MenuDetail?> {
                    override fun onChanged(v: MenuDetail?) {
                        v ?: return
                        this@BookDetailFragment.showPackageInfo(v)
                    }
                })
            }
        }
    }

    // Binds the booking to the detail screen: addresses, delivery stops, payment text and buttons
    fun renderBook(book: Booking2) {
        // `bindBook` runs first. Every step below then overrides its texts and visibility in
        // order: addresses, delivery contacts, status buttons, stop-specific views, source rules
        // and the cancelled notice.
        bindBook(book)

        tv_book_id.text = bookId
        // Overwritten below for delivery statuses 3, 14, 15 and 17 with the sender, stop or
        // merchant address.
        tvPickUp.text = book.pickup!!.shortAddress(presenter!!.addressFormat())

        // show destination
        book.destination?.apply {
            showDestination(this)

            if (isCancelled) {
                ViewUtils.show(imvEditDestination)
                ViewUtils.show(imvEditExDestination)
            } else {
                ViewUtils.hide(imvEditDestination)
                ViewUtils.hide(imvEditExDestination)
            }

            ViewUtils.show(tvDestination)
            book.extraDestination?.apply {
                if (isNotEmpty()) {
                    showExDestination(this[0])
                }
            }
        }

        // Delivery bookings have no ride destination line. For each status the contact shown, and
        // the number `callPassenger` dials, is the party the driver is heading to.
        book.deliveryInfo?.apply {
            ViewUtils.hide(tvDestination)

            when (book.status) {
                3, 17 -> {
                    // Same choice as in `showNavigationOptions` and `updateMapMarkers`: the first
                    // merchant only for shop-for-you without cash on pickup.
                    val pickup: ShipmentOrder.Stop? = if (isShopForYou) {
                        if (cashOnPickUp) {
                            this.pickup
                        } else {
                            merchants?.firstOrNull()
                        }
                    } else {
                        this.pickup
                    }
                    passengerPhone = pickup?.phone
                    val address = pickup?.address
                    ViewUtils.show(tv_psg_name)
                    tv_psg_name.text = pickup?.name
                    val text = address?.shortAddress(presenter!!.addressFormat())
                    tvPickUp.text = text
                }
                14 -> {
                    val recipient = book.deliveryInfo?.recipients?.firstOrNull {
                        it.order == this@BookDetailFragment.recipient?.order
                    }
                    passengerPhone = recipient?.phone
                    val address = recipient?.address
                    ViewUtils.show(tv_psg_name)
                    tv_psg_name.text = recipient?.name
                    val text = address?.shortAddress(presenter!!.addressFormat())
                    tvPickUp.text = text

                }
                15 -> {
                    val merchant = merchants?.firstOrNull()
                    passengerPhone = merchant?.phone
                    val address = merchant?.address
                    ViewUtils.show(tv_psg_name)
                    tv_psg_name.text = merchant?.name
                    val text = address?.shortAddress(presenter!!.addressFormat())
                    tvPickUp.text = text
                }
            }
        }

        // Only direct rides use the plain pickup and destination icons and show the balance
        // reminder.
        if (isDirectBook(book)) {
            tvPickUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_pick, 0, 0, 0)
            tvDestination.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0)
            tvExDestination.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0)

            updateBalanceNote(book)
        }

        when (book.status) {
            0, 17, 3 -> {
                // A booking without `pickUpTime` is a ride for now and uses the presenter's "now"
                // setting; otherwise the reservation setting decides. Hiding drops the extra
                // destination row too.
                val hideDestination = if (book.pickUpTime.isNullOrEmpty()) {
                    presenter!!.isDestinationHiddenForNow(book.vehicleType)
                } else {
                    presenter!!.isDestinationHiddenForReservation(book.vehicleType)
                }
                if (hideDestination) {
                    ViewUtils.hide(llDestination)
                    ViewUtils.hide(llExDestination)
                } else {
                    ViewUtils.show(llDestination)
                }

                if (presenter!!.isPaymentMethodHidden()) {
                    ViewUtils.hide(tvPaymentMethodOnTop)
                }

                // A direct ride shows the call button when the driver may call passengers, or else
                // when VoIP is available. Non-direct bookings always show it.
                if (isDirectBook(book)) {
                    if (!presenter!!.canCallPassenger()) {
                        if (book.isShowVoip(presenter!!.isTracking())) {
                            ViewUtils.show(btn_call)
                        }
                    } else {
                        ViewUtils.show(btn_call)
                    }
                } else {
                    ViewUtils.show(btn_call)
                }
                ViewUtils.show(btn_message)
                // The arriving button starts hidden; the branches below show it again where it
                // applies.
                updateArrivingButtons(false)

                // Status 17 reads the no-show configuration. Inactive hides no-show. Active
                // without countdown shows the no-show button (direct) or turns the arriving button
                // into no-show (trip). Active with countdown shows the timer first. Deliveries
                // then override the label and show the help button instead.
                if (book.status == 17) {
                    showNoticeTrip()
                    btn_arrived.setText(R.string.pick_up)
                    ViewUtils.hide(imv_no_show)
                    ViewUtils.hide(imv_navigation)
                    if (book.deliveryInfo == null) {
                        val noShowConfig = presenter!!.noShowConfig()
                        if (noShowConfig != null) {
                            if (!noShowConfig.isActive) {
                                ViewUtils.hide(imv_no_show)
                            } else if (!noShowConfig.applyCountDown) {
                                if (book.tripId.isNullOrEmpty()) {
                                    ViewUtils.show(imv_no_show)
                                } else {
                                    updateArrivingButtons(true)
                                    showNoShowButton()
                                }
                            } else {
                                if (book.tripId.isNullOrEmpty()) {
                                    tv_time?.let { ViewUtils.show(it) }
                                } else {
                                    updateArrivingButtons(true)
                                    showNoShowButton()
                                }
                                startCountdown(book)
                            }
                        }
                    }
                    if (book.deliveryInfo != null) {
                        if (book.deliveryInfo?.cashOnPickUp == true) {
                            btn_arrived.setText(R.string.collect_cash)
                        } else {
                            btn_arrived.setText(R.string.collect_goods)
                        }
                        ViewUtils.hide(imv_no_show)
                        updateArrivingButtons(true, true)
                    }
                } else if (book.isArriving) {
                    val noShowConfig = presenter!!.noShowConfig()
                    updateArrivingButtons(noShowConfig != null && noShowConfig.isActive)
                    showNoShowButton()
                } else {
                    // The face-mask warning appears for immediate rides and for reservations
                    // dispatched immediately.
                    if (!book.isReservation || book.isDispatchImmediate) {
                        showFaceMaskWarning()
                    }
                    if (book.deliveryInfo != null) {
                        btn_arrived.setText(R.string.arrived_waiting)
                    } else {
                        btn_arrived.setText(R.string.arrived)
                    }
                    ViewUtils.hide(cst_sos)
                    ViewUtils.show(tvPickUp)
                    ViewUtils.show(imv_navigation)
                    if (!book.tripId.isNullOrEmpty()) {
                        updateArrivingButtons(true)
                    }
                    // guide is shown only once
                    if (book.superHelper && isEnabled) {
                        isEnabled = false
                        showGuideDialog(book.vehicleType ?: "")
                    }
                }

                // Runs after the branches above, so trip bookings in status 0, 3 and 17 always end
                // with the pick-up label, the drop number, and the fare, payment and promo tags
                // hidden.
                if (!book.tripId.isNullOrEmpty()) {
                    showNoticeTrip()
                    ViewUtils.hide(btn_cancel)
                    btn_arrived.setText(R.string.pick_up)
                    ViewUtils.show(imv_navigation)
                    ViewUtils.hide(llDestination)
                    ViewUtils.hide(llExDestination)
                    ViewUtils.hide(tv_eta_fare_on_top)
                    ViewUtils.hide(tvPaymentMethodOnTop)
                    ViewUtils.hide(imvDetailFounderFund)
                    ViewUtils.hide(tv_promo_on_top)
                    ViewUtils.show(tvDropNumber)
                    tvDropNumber.text = dropNumber.toString()
                }
            }
            // Status 4 shows the drop-off step. A trip booking with payment type 1 shows a
            // collect-cash note; inside that check the amount is `fare` (0.0 when null), since
            // `tripId` is set.
            4 -> {
                ViewUtils.hide(tvNoteNew)
                if (book.paymentType == 1) {
                    if (!book.tripId.isNullOrEmpty()) {
                        ViewUtils.show(tvNoteNew)
                        val totalFare =
                            if (book.deliveryInfo != null) { (book.fare ?: 0.0) }
                            else book.tripId?.let { book.fare ?: 0.0 } ?: if (isArrivalMode) { book.totalWithoutPromo } else { book.fare ?: 0.0 }
                        tvNoteNew.text = getString(R.string.collect_cash_money, CurrencyFormatter.MoneyFormatter.format(book.currencyISO, totalFare ?: 0.0))
                    }
                }

                ViewUtils.show(llDestination)
                val paymentText = book.paymentText
                if (paymentText != 0) {
                    if (book.isOfflinePayment) {
                        tvPaymentMethodOnTop.background = activity?.let { ViewUtils.getDrawable(it, R.drawable.bg_tag_offline) }
                    } else {
                        tvPaymentMethodOnTop.background = activity?.let { ViewUtils.getDrawable(it, R.drawable.bg_tag_online) }
                    }
                    ViewUtils.show(tvPaymentMethodOnTop)
                    tvPaymentMethodOnTop.setText(paymentText)
                } else {
                    ViewUtils.hide(tvPaymentMethodOnTop)
                }

                showNoticeTrip()
                btn_arrived.setText(R.string.drop_off)
                val list = ContextCompat.getColorStateList(context!!, R.color.red_drop)
                ViewCompat.setBackgroundTintList(btn_arrived, list)
                ViewUtils.hide(tvPickUp)

                if (book.superHelper) {
                    ViewUtils.show(btn_call)
                    ViewUtils.show(viewLine)
                    // The "CC" source is compared case-sensitively; for super-helper bookings from
                    // it only chat is hidden.
                    if ("CC".equals(book.bookFrom, false)) {
                        ViewUtils.hide(btn_message)
                    } else {
                        ViewUtils.show(btn_message)
                    }
                } else {
                    ViewUtils.hide(btn_call)
                    ViewUtils.hide(viewLine)
                    ViewUtils.hide(btn_message)
                }
                ViewUtils.hide(btn_cancel)
                ViewUtils.hide(tv_time)
                ViewUtils.show(tvDestination)
                ViewUtils.hide(imv_no_show)
                ViewUtils.show(imv_navigation)
                updateArrivingButtons(false)

                val extraDestination = book.extraDestination
                // With an extra destination, the label reads "1" until that stop is dropped and
                // "2" afterwards, when its row and marker also go.
                if (extraDestination != null && extraDestination.isNotEmpty()) {
                    ViewUtils.show(tvDropNumber)
                    if (extraDestination[0].isDropped == true) {
                        tvDropNumber.text = "2"
                        ViewUtils.hide(tvExDestination)
                        exDestinationMarker?.let { it.remove() }
                    } else {
                        tvDropNumber.text = "1"
                    }
                } else {
                    ViewUtils.hide(tvDropNumber)
                }

                // After pickup the no-show countdown no longer applies, so any running timer is
                // stopped.
                countDownTimer?.cancel()

                // Trip and delivery bookings replace the "1"/"2" above with their own drop number.
                if (!isDirectBook(book)) {
                    ViewUtils.show(tvDropNumber)
                    tvDropNumber.text = dropNumber.toString()
                    ViewUtils.hide(tvPickUp)
                }
            }
            5, 6 -> {
                ViewUtils.show(llDestination)
                btn_arrived.setText(R.string.complete)
                showNoticeTrip()
            }
            // The stop's own status chooses the button: 3 shows navigation and the arrived label,
            // 17 shows a red deliver button plus help, and any other value keeps the earlier
            // texts.
            14 -> {
                showNoticeTrip()
                val size = book.deliveryInfo?.recipients?.size ?: 0
                if (size > 1) {
                    ViewUtils.show(tvDropNumber)
                    tvDropNumber.text = dropNumber.toString()
                }
                val stop = book.deliveryInfo?.recipients?.firstOrNull {
                    it.order == recipient?.order
                }
                val statusInt = stop?.statusInt
                if (statusInt == 3) {
                    ViewUtils.show(imv_navigation)
                    btn_arrived.setText(R.string.arrived_waiting)
                } else if (statusInt == 17) {
                    val list = ContextCompat.getColorStateList(context!!, R.color.red_drop)
                    ViewCompat.setBackgroundTintList(btn_arrived, list)
                    updateArrivingButtons(true, true)
                    btn_arrived.setText(R.string.deliver)
                }
            }
            15 -> {
                showNoticeTrip()
                updateArrivingButtons(true, true)
                btn_arrived.setText(R.string.collect_goods)
                if (!book.isReservation) {
                    val deliveryInfo = book.deliveryInfo
                    if (deliveryInfo != null && !deliveryInfo.cashOnPickUp) {
                        showFaceMaskWarning()
                    }
                }
            }
        }

        // A stop screen hides cancellation and the ride address block, shows this stop's fare (or
        // the total at statuses 3 and 17), marks cash-on-delivery stops, and lists the delivery
        // parties.
        if (recipient != null) {
            ViewUtils.hide(btn_cancel)

            ViewUtils.hide(cst_other)
            ViewUtils.hide(viewAddressInfo)

            val status = book.status
            val fare = if (status != 3 && status != 17) getFareForRecipient(book, recipient?.order) else getTotalFareText(book)
            fare?.apply {
                ViewUtils.show(tv_eta_fare_on_top)
                tv_eta_fare_on_top.text = this
            }

            if (recipient != null && recipient!!.isCOD) {
                tv_delivery_type.apply {
                    ViewUtils.show(this)
                    text = context.getString(R.string.cod)
                    background = ViewUtils.getDrawable(context, R.drawable.bg_tag_cod)
                }
            }

            showNote(book, recipient)

            bindDeliveryInfo(book)
        }

        // hide chat for bookings from these sources
        if (arrayOf("CC", "API", "dmc", "Kiosk", "Web booking", "mDispatcher").contains(book.bookFrom)) {
            ViewUtils.hide(btn_message)
        }

        // Only the value 1 shows the cancelled notice.
        if (book.canceled == 1) {
            activity?.run { ViewUtils.showCancelled(this) }
        }
    }

    /**
     * Shows or hides the SOS panel from the presenter's SOS setting; the name does not change what
     * it does.
     */
    private fun showNoticeTrip() {
        val sosEnabled = presenter?.isSosEnabled() == true
        val layout = requireView().findViewById<ConstraintLayout>(R.id.cst_sos)
        if (sosEnabled) {
            layout.visible()
        } else {
            layout.gone()
        }
    }

    /**
     * Example: no trip id and no delivery info gives true; a trip id, or any delivery info, gives
     * false.
     */
    private fun isDirectBook(book: Booking2): Boolean {
        return book.tripId.isNullOrEmpty() && book.deliveryInfo == null
    }

    /**
     * Used by the no-show button, and by the arriving button when a no-show configuration is
     * active without countdown.
     */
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

    /**
     * VoIP is offered only for the whole booking and only when the booking allows it; otherwise
     * `passengerPhone` is dialled, which `renderBook` may have set to a sender, stop or merchant.
     */
    private fun callPassenger() {
        val book = loadBook() ?: return
        val voipAvailable = recipient == null && book.isShowVoip(presenter!!.isTracking())
        if (voipAvailable) {
            showCallOption(book.voipAccount, passengerPhone, book.psgName, presenter!!.hasAssignedTrip(), book.bookId)
        } else {
            dialPhone(passengerPhone)
        }
    }

    /**
     * Centres the map on the driver, then removes the target, extra-destination, stop and
     * shared-location markers and draws them again for the current status. The camera then fits
     * the driver and the target only when they are more than 200 m apart. A status outside 3, 4,
     * 14, 15 and 17 leaves no target, so only the driver and route markers appear.
     */
    private fun updateMapMarkers(latLng: LatLng) {
        val book = loadBook() ?: return
        requireView().findViewById<QUpMap>(R.id.map).moveCamera(latLng, false)

        if (currentMarker != null) {
            currentMarker?.setPosition(latLng.latitude, latLng.longitude)
        } else {
            currentMarker = addMarker(1, R.drawable.ic_driver, latLng)
        }

        val builder = LatLngBounds.Builder()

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
        // Example for status 4 with one extra destination not yet dropped: a marker numbered 1 at
        // that stop and one numbered 2 at the final destination, with both included in the bounds.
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

                // The target mirrors `showNavigationOptions`: for shop-for-you without cash on
                // pickup, the first merchant.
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
                book.extraDestination?.takeIf { it.isNotEmpty() }?.let {
                    iconD = createMarkerBitmap(R.drawable.ic_marker_red_number, 2)
                    if (it[0].isDropped != true) {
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
                    currentRecipient = stops.find { it.order == recipient?.order }
                }
                val totalStops = book.deliveryInfo?.recipients?.size ?: 0
                // With several stops, the other stops are drawn in blue and added to the bounds,
                // and this stop gets the numbered red marker.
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

        // Outside status 4 the passenger's shared location is drawn again, and it is included in
        // the bounds when present.
        if (book.status != 4) {
            showSharedLocation(book)
        }

        if (!book.tripId.isNullOrEmpty()) {
            addRouteMarkers(builder)
        }

        secDestination?.let { destinationC ->
            iconD?.let { iconC ->
                destinationMarker = addBitmapMarker(iconC, destinationC)

                builder.include(latLng)
                builder.include(destinationC)
                thirDestination?.let {
                    builder.include(it)
                }
                userMarker?.let {
                    builder.include(LatLng(it.latitude, it.longitude))
                }

                val result = FloatArray(1)
                android.location.Location.distanceBetween(latLng.latitude, latLng.longitude, destinationC.latitude, destinationC.longitude, result)
                // Example: a target 150 m away keeps the camera centred on the driver; at 350 m
                // the view zooms out to fit every included point.
                if (result[0] > 200) {
                    val bounds = builder.build()
                    requireView().findViewById<QUpMap>(R.id.map).moveToBounds(bounds)
                }
            }
        }
    }

    /**
     * `countryCode` is used as the number to call. A verified booking gets the call options
     * dialog; otherwise the number is dialled directly.
     */
    private fun openHelpCentre() {
        val number = presenter!!.countryCode
        if (presenter!!.isBookVerified()) {
            showCallOption(presenter!!.driverName, number, getString(R.string.help_centre))
        } else {
            dialPhone(number)
        }
    }

    /**
     * Animates only when the marker exists and is tied to the map through `markerData`.
     */
    private fun animateDriverMarker(latLng: LatLng) {
        currentMarker?.markerData?.let {
            MarkerAnimator(it).animate(latLng)
        }
    }

    @Subscribe
    fun onActionEvent(event: BookActionEvent) {
        // Action 1 does nothing. Action 2 tells the driver the customer cancelled, then redraws.
        // Action 3 offers the help centre or continuing. Action 4 leaves for the main screen.
        // Anything else asks the presenter to reload.
        when (event.action) {
            1 -> {
            }
            2 -> {
                activity?.let { activity ->
                    activity.showMessage(R.string.book_canceled_by_customer) {
                        refreshMap()
                    }
                }
            }
            3 -> showOvertimeDialog()
            4 -> {
                dismissDialogs()
                goToMainActivity()
            }
            else -> presenter!!.reloadBook(bookId)
        }
    }

    /**
     * Redraws the screen from the stored booking; markers are not rebuilt here.
     */
    private fun refreshMap() {
        loadBook()?.let { book ->
            renderBook(book)
        }
    }

    private fun openMessages() {
        startActivityForResult(MessagesActivity.createIntent(context!!, bookId), 1001)
    }

    /**
     * After the driver acknowledges the change, a booking without a trip redraws here (deliveries
     * included) and a trip booking goes back through `BooksActivity`.
     */
    private fun onDetailChanged() {
        activity?.let { activity ->
            activity.showMessage(R.string.book_detail_changed) {
                loadBook()?.let {
                    if (it.tripId.isNullOrEmpty()) {
                        refreshMap()
                    } else {
                        openBooksActivity(bookId)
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
        openBooksActivity(bookId)
    }

    /**
     * `photoPath` receives a role such as "sender", "buyer" or "recipient" from `handleArrival`.
     */
    private fun forwardBookAction(book: Booking2, location: android.location.Location, recipient: ShipmentOrder.Stop?, photoPath: String) {
        presenter!!.callArrived(book, location, recipient, photoPath)
    }

    /**
     * Handled only for this booking and only when `activityMode` is 3. Update status 1 redraws and
     * shows any message; 3 offers a help call or continuing; -1 and -2 show the message, then
     * redraw or reopen the bookings screen. Other codes only unsubscribe.
     */
    @Subscribe
    fun onBookUpdated(event: BookUpdateEvent2) {
        val book = event.book
        if (book.bookId == bookId && activityMode == 3) {
            unsubscribeFromDataStore()
            when (book.updateStatus) {
                1 -> {
                    renderBook(book)
                    if (book.msg.isNotEmpty()) {
                        activity?.let { activity ->
                            activity.showMessage(book.msg)
                        }
                    }
                }
                3 -> {
                    unsubscribeFromDataStore()
                    activity?.let { activity ->
                        showChoiceDialog(activity, book.msg, R.string.call, R.string.continue_ride, {
                            openHelpCentre()
                        }, {
                            openBook(bookId)
                        })
                    }
                }
                -2, -1 -> {
                    activity?.let { activity ->
                        activity.showMessage(book.msg) {
                            if (isDirectBook(book)) {
                                refreshMap()
                            } else {
                                openBooksActivity(bookId)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * `pendingRequest` 1234 travels through camera and crop back to `uploadImage` as the
     * instruction type. Passing true also offers the signature option.
     */
    private fun confirmDelivery(book: Booking2, location: Location) {
        if (book.deliveryPhotos.isNullOrEmpty()) {
            // A delivery photo has to be taken first
            pendingRequest = 1234
            val string = getString(R.string.book_delivery)
            showTakePhotoDialog(string, true)
            return
        }
        presenter!!.completeDelivery(book, location, recipient)
    }

    /**
     * Fixes before the map camera starts are ignored, so no marker is drawn on an unready map;
     * after that the driver marker is created once and then animated.
     */
    @Subscribe
    fun onLocationUpdate(location: android.location.Location) {
        if (!isOnline) {
            return
        }
        val latLng = LatLng(location.latitude, location.longitude)
        if (currentMarker == null) {
            currentMarker = addMarker(1, R.drawable.ic_driver, latLng)
        }
        animateDriverMarker(latLng)
    }

    /**
     * The name gets a leading space, so an empty name leaves the message without a double space.
     */
    private fun confirmDropOff(book: Booking2, location: Location) {
        val psgName = if (book.psgName.isNullOrEmpty()) "" else " " + book.psgName
        activity?.let { activity ->
            val message = getString(R.string.confirm_drop_off, psgName)
            activity.showMessageConfirm(message) {
                presenter?.dropOff(bookId, location)
            }
        }
    }

    /**
     * Other bookings are ignored. Sharing off removes the dot. Sharing on draws it once the map is
     * ready, or moves and recolours the existing one; an existing marker must carry `markerData`,
     * or the `!!` throws.
     */
    @Subscribe
    fun onShareLocationResponse(response: ShareLocationResponse) {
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
                        val drawable = if (!book.isShareTimeout) R.drawable.ic_bluedot else R.drawable.ic_greydot
                        userMarker!!.setIcon(drawable)
                        MarkerAnimator(userMarker!!.markerData!!).animate(LatLng(geo[1], geo[0]))
                    }
                }
            }
        }
    }

    /**
     * Closes the SOS dialog before dialling, so the dialler is not shown behind it.
     */
    private fun showMessage(phone: String?) {
        dialog?.dismiss()
        dialPhone(phone)
    }

    private fun reloadBookView() {
        val book = loadBook() ?: return
        if (book.tripId.isNullOrEmpty()) {
            renderBook(book)
            return
        }
        openBooksActivity(bookId)
    }

    private fun confirmPickUp(book: Booking2, location: Location) {
        // The name is prefixed with a space as in `confirmDropOff`; nothing is sent until the
        // driver confirms.
        val psgName = if (book.psgName.isNullOrEmpty()) "" else " " + book.psgName
        activity?.let { activity ->
            val message = getString(R.string.confirm_pick_up, psgName)
            activity.showMessageConfirm(message) {
                presenter?.pickUp(book, location)
            }
        }
    }

    /**
     * Only label and icon change; `updateArrivingButtons` decides whether the button is visible.
     */
    private fun showNoShowButton() {
        view?.findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)?.setText(R.string.noshow)
        view?.findViewById<com.mivitra.lib.ui.TextView>(R.id.btn_arriving)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_no_show_2, 0, 0)
    }

    /**
     * Cancelled results are ignored. 3 (camera) opens the cropper; 4 (crop) and 1236 (signature)
     * upload the returned file with the pending request type for this stop; 1331 sends the chosen
     * destination, and a null answer shows the change-destination error.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                3 -> {
                    if (photoUri != null) {
                        openCropper(photoUri!!)
                    }
                }
                4 -> {
                    data?.let {
                        if (it.hasExtra("file")) {
                            val path = it.getStringExtra("file")
                            val file = File(path!!)

                            // `bookId` is passed as the note argument; the stop decides which
                            // result `uploadImage` accepts.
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
                1331 -> {
                    if (data == null) return
                    val destination = data.getSerializableExtra("key_destination") as Address2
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
     * The timer is cancelled before `elapsedTime` is stored, so the saved value stays the one
     * `onTick` last wrote, and `getBookTimestamp` returns it on the next creation.
     */
    override fun onDestroyView() {
        countDownTimer?.cancel()
        countDownTimer = null
        presenter?.setBookTime(bookId, elapsedTime)
        super.onDestroyView()
        clearCache()
    }

    /**
     * The map view is paused before the fragment; `onResume` resumes it after the fragment.
     */
    override fun onPause() {
        view!!.findViewById<QUpMap>(ViewIds.map).pause()
        super.onPause()
    }

    /**
     * Only the first grant decides. Example: camera granted but storage denied retries the
     * capture, which asks for storage again. A denied first grant does nothing and does not reach
     * `super`.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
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
        // The booking is reopened on every resume, so changes made while paused are picked up.
        openBook(bookId)
    }

    /**
     * Keys match the reads in `onViewCreated`; `recipient` is stored with `putSerializable` and
     * read back by a cast.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        outState.putString("tripId", tripId)
        outState.putString("psgPhone", passengerPhone)
        outState.putInt("position", dropNumber)
        outState.putSerializable("recipient", recipient)
        super.onSaveInstanceState(outState)
    }

    /**
     * Order matters. Ids and the stop come first, from saved state or arguments, because every
     * later step reads them. Presenter settings, observers and click handlers follow, then
     * `observeViewModel`, the deferred map setup, and the first render or a status check.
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
            val order = it.getInt("order", -1)
            val book = presenter!!.getBook(bookId)
            tripId = book?.tripId
            // An order of -1 means the whole booking; otherwise the stop with that order is looked
            // up, and the result is null when none matches.
            recipient = if (order == -1) null else book?.deliveryInfo?.recipients?.firstOrNull { stop -> stop.order == order }
        }

        // Read once here; `bindBook` and `bindBookDetails` use it to pick the fare of a direct
        // ride.
        isArrivalMode = presenter!!.isConnected()
        policeNumber = presenter?.vehicleType
        // Falls back to regionCode only when the vehicle type is an empty string. A null vehicle
        // type leaves policeNumber null.
        if (policeNumber?.isEmpty() == true) {
            policeNumber = presenter?.regionCode
        }
        elapsedTime = presenter!!.getBookTimestamp(bookId)

        bookState = presenter!!.supportPhone
        viewLifecycleOwner.run {
            with(presenter!!) {
                // Errors are shown as toasts for as long as the view lives.
                errorMessageEvents.observe(viewLifecycleOwner, Observer { message ->
                    activity?.showToast(message, false)
                })
                // Markers are rebuilt only for events about this booking and this stop; a null
                // order on both sides also matches.
                orderStatusEvents.observe(this@run, Observer {
                    if (it.first == bookId && it.second == recipient?.order) {
                        resetMarkers()
                    }
                })

                // A null list clears the contacts and hides the list in an open SOS dialog; either
                // way the adapter is notified.
                loadMessages().observe(viewLifecycleOwner, Observer {
                    if (it != null) {
                        items.clear()
                        items.addAll(it)
                    } else {
                        items.clear()
                        emergencyRecycler?.gone()
                    }
                    emergencyRecycler?.adapter?.notifyDataSetChanged()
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
            callPassenger()
        }

        view.findViewById<TextView>(ViewIds.btn_message).setOnClick {
            openMessages()
        }

        // The main button always runs the non-arriving path of `handleArrival`.
        view.findViewById<AppCompatButton>(ViewIds.btn_arrived).setOnClick {
            handleArrival(false)
        }

        view.findViewById<FloatingActionButton>(ViewIds.btn_location).setOnClick {
            requestLocationUpdates()
        }

        view.findViewById<TextView>(ViewIds.btn_cancel).setOnClick {
            confirmCancelBooking()
        }

        view.findViewById<ImageButton>(ViewIds.imv_no_show).setOnClick {
            requestCurrentPosition()
        }

        view.findViewById<ImageButton>(ViewIds.imv_navigation).setOnClick {
            showNavigationOptions()
        }

        // On a stop screen this opens SOS. When not arriving it expands the sheet. Arriving at
        // status 3 runs no-show if the driver profile is active without countdown, else the
        // arrived step. Any other case acts only while the label reads no-show.
        view.findViewById<TextView>(ViewIds.btn_arriving).setOnClick {
            loadBook()?.let { order ->
                if (recipient != null){
                    showEmergencyBanner()
                }
                else if (!order.isArriving) {
                    setPanelVisible(true)
                } else if (order.status == 3) {
                    val profile = presenter!!.driverProfile
                    if (profile != null && profile.isActive && !profile.applyCountDown) {
                        requestCurrentPosition()
                    } else {
                        handleArrivedClick()
                    }
                } else {
                    view.findViewById<TextView>(ViewIds.btn_arriving).takeIf {
                        it.text == getString(R.string.noshow)
                    }?.run {
                        requestCurrentPosition()
                    }
                }
            }
        }

        // The SOS panel, its text and its icon all open the same location-then-SOS flow.
        view.findViewById<ConstraintLayout>(ViewIds.cst_sos).setOnClick {
            observeLocationForBook()
        }
        view.findViewById<TextView>(ViewIds.tv_sos).setOnClick {
            observeLocationForBook()
        }
        view.findViewById<ImageButton>(ViewIds.imv_sos).setOnClick {
            observeLocationForBook()
        }

        // The current destination text goes to the picker; result 1331 sends the chosen address to
        // the presenter.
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

        view.findViewById<TextView>(ViewIds.tvFare).setOnClick {
            // Dropped off: the fees of the receipt can be adjusted before the job is completed.
            val book = loadBook()
            if (book?.status == Booking2.DROPPED_OFF) {
                activity?.addFragment(AdjustFeesFragment().apply { setBookId(this@BookDetailFragment.bookId); setServices(book.services) }, R.id.contentFrame)
            }
        }

        // Keeps the bottom sheet drawn above the map and other views.
        view.findViewById<View>(ViewIds.cst_slide).bringToFront()

        observeViewModel()
        // Map setup is handed to `scheduleAction`; once the camera starts, markers follow.
        scheduleAction { onRefreshRequested() }

        // Auto Dispatch On
        if (presenter!!.isAutoDispatch()) {
            Tooltip.Builder(context!!).apply {
                anchor(view.findViewById<ImageView>(ViewIds.imvUp))
                text(getString(R.string.show_more))
                layoutResId(R.layout.tooltip)
                gravity(48)
                color(Color.parseColor("#5891D8"))
                roundedCorners(true)
                padding(0f)
                align(true)
            }.build().show()
        }

        // When the hosting intent carries `isFCM`, the status is checked first and no render
        // happens here; otherwise the stored booking is drawn at once. The documents button shows
        // only while navigating.
        if (activity!!.intent.getBooleanExtra("isFCM", false)) {
            presenter!!.checkStatus(bookId, true)
        } else {
            loadBook()?.let {
                renderBook(it)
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

    /**
     * The SMS goes out at once; the SOS call with coordinates follows only on a fix while
     * attached.
     */
    fun requestCurrentLocation() {
        presenter!!.sendSms(bookId)
        requestLocation { location ->
            if (location != null && isAdded)
                presenter?.callSosToCc(location.latitude, location.longitude, bookId)
        }
    }

    /**
     * Runs only when `deliveryInfo.size` exceeds 1. The list is replaced, every other stop gets a
     * blue marker numbered with its order, and each one is added to the bounds. This screen's stop
     * is skipped, since it gets the red marker.
     */
    private fun addRecipientMarkers(book: Booking2, builder: LatLngBounds.Builder) {
        if ((book.deliveryInfo?.size ?: 0) > 1) {
            extraDestinationMarkers = ArrayList()
            book.deliveryInfo?.recipients?.forEach { recipient ->
                if (recipient.order != this.recipient?.order) {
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

    /**
     * Observe list updates when no recipient is given
     */
    fun observeList() {
        // A stop screen keeps the phone `renderBook` chose, so the booking's phone list is not
        // followed.
        if (recipient != null) return

        presenter!!.getPhone().observe(viewLifecycleOwner){ list ->
            if(list != null) {
                updatePassengerPhone(list)
            }
        }
    }

    /**
     * show destination text
     * @param destination destination of a booking or order
     */
    fun showDestination(destination: Address2?) {
        // A null destination clears the text and sets margin and weight to 0 so the line
        // collapses; otherwise it gets the 8dp top margin and weight 1.
        requireView().findViewById<TextView>(R.id.tvDestination).apply {
            text = destination?.shortAddress(presenter!!.pendingCount3)
            val params = layoutParams as LinearLayout.LayoutParams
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
     * cancel book
     */
    fun confirmCancelBooking() {
        // A reservation, a booking with `pricingType` 1, or one not yet dispatched gets the
        // standard message; only an undispatched-free case (dispatched, `pricingType` not 1, no
        // pickup time) gets the alternative text. `isAdded` guards a confirmation after detach.
        val currentActive = loadBook() ?: return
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
        activity?.showMessageConfirm(message) {
            if (!isAdded) return@showMessageConfirm
            presenter?.cancelBook(bookId, currentActive.pricingType)
        }
    }

    /**
     * show or hide destination extend view
     * @param destination destination of a booking
     */
    fun showExDestination(destination: Address2?) {
        // The container is shown even for a null destination; only the text line collapses.
        requireView().findViewById<LinearLayout>(R.id.llExDestination).show()
        requireView().findViewById<TextView>(R.id.tvExDestination).apply {
            text = destination?.shortAddress(presenter!!.pendingCount3)
            val params = layoutParams as LinearLayout.LayoutParams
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
        // Nothing happens without a fix or after detach. The step follows the booking status. At 3
        // it is arrived or pick-up. At 4 a drop-off confirmation. At 5 completion. At 14 arrived
        // at the stop or delivery. At 15 the merchant step. At 17 a pick-up, cash collection or
        // goods confirmation.
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation
            loadBook()?.let{ currentActive ->
                when (currentActive.status) {
                    3 -> {
                        if (isArriving) {
                            // `isArriving` is true only from the arriving button's arrived path;
                            // it always reports arrival as the sender.
                            forwardBookAction(currentActive, location, recipient, "sender")
                        } else {
                            if (!currentActive.tripId.isNullOrEmpty()) {
                                confirmPickUp(currentActive, location)
                            } else {
                                val role = if (currentActive.deliveryInfo?.cashOnPickUp == true) {
                                    "buyer"
                                } else {
                                    "sender"
                                }
                                forwardBookAction(currentActive, location, recipient, role)
                            }
                        }
                    }
                    4 -> {
                        confirmDropOff(currentActive, location)
                    }
                    5 -> presenter?.completeTrip(bookId, location)
                    14 -> {
                        // find the stop that matches the current recipient
                        val nextRecipient = currentActive.deliveryInfo?.recipients?.firstOrNull {
                            it.order == recipient?.order
                        }
                        // Example: the stop's status 3 reports arrival at the recipient; any other
                        // status goes to delivery, which first asks for a photo if none is stored.
                        if (nextRecipient?.statusInt == 3) {
                            forwardBookAction(currentActive, location, nextRecipient, "recipient")
                        } else {
                            confirmDelivery(currentActive, location)
                        }
                    }
                    15 -> {
                        confirmDelivery(currentActive, location, "merchant")
                    }
                    17 -> {
                        // With cash enabled, status 17 is blocked while another active booking has
                        // a non-zero status.
                        if (presenter!!.getIsCashEnabled() && canCallOrder(currentActive)) {
                            activity?.showToast(R.string.error_has_book_not_complete, false)
                            return@requestLocation
                        }
                        when {
                            currentActive.deliveryInfo == null -> confirmPickUp(currentActive, location)
                            currentActive.deliveryInfo?.cashOnPickUp == true -> confirmCollectCash(currentActive, location)
                            else -> confirmDelivery(currentActive, location, "sender")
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
        // Only shows a note; an empty note leaves the view as `bindBook` or `renderBook` set it.
        val note = getNote(currentActive, stop?.order)
        if (!note.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvNoteNew).show()
            requireView().findViewById<TextView>(R.id.tvNoteNew).text = note
        }
    }

    /**
     * Draws the trip's other bookings: at their pickup while their status is 3, else at their
     * destination, each labelled with its 1-based order. Example: `pickUpOrder` 2 shows "3", and a
     * missing order shows "1". Without a trip nothing changes.
     */
    fun addRouteMarkers(builder: LatLngBounds.Builder) {
        val trip = presenter!!.getTrip() ?: return
        extraDestinationMarkers = arrayListOf()
        val order = presenter!!.getBooksForTrip(trip)
        for (task in order) {
            if (task.bookId == bookId) continue
            val location = if (task.status == 3) {
                task.pickup?.latLng
            } else {
                task.destination?.latLng
            }
            if (location != null) {
                extraDestinationMarkers?.add(createMarker(createMarkerBitmap(R.drawable.ic_marker_blue,
                    if (task.status == 3) {
                        (task.pickUpOrder ?: 0) + 1
                    } else {
                        (task.dropOffOrder ?: 0) + 1
                    }), location))
                builder.include(location)
            }
        }
    }

    /**
     * load book with bookId
     */
    fun loadBook(): Booking2? {
        // A missing booking opens the main screen and finishes the activity, yet null is still
        // returned, so every caller also stops on null.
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
        // Example: payment type 13, 12.0 remaining and status 4 shows the reminder; 0.0 remaining
        // or another payment type hides it.
        if (!presenter!!.isCollectBalanceReminderEnabled() || currentActive.paymentType == null || currentActive.paymentType != 13 || currentActive.remainingAmount <= 0) {
            requireView().findViewById<TextView>(R.id.tvNoteBalance).hide()
            return
        }
        // Only statuses 3, 4 and 17 show the reminder.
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
        // Nothing is sent until the driver confirms; the stop of this screen goes with the
        // request.
        activity?.showMessageConfirm(R.string.confirm_collect_cash) {
            presenter?.callCollectGoods(currentActive, location, recipient)
        }
    }

    /**
     * Update Arrived button
     */
    fun updateArrivingButtons(isShowArrived: Boolean, isShowHelp: Boolean = false) {
        // The help label is applied before visibility and is not reset when `isShowHelp` is false,
        // so a later call keeps the last label.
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
        // `pendingRequest` 1235 marks the photo for `uploadImage`. A shop-for-you delivery asks
        // for the receipt, any other for the goods. `base64Image` receives a role such as
        // "merchant" or "sender".
        if (currentActive.goodPhotos.isNullOrEmpty()) { // take a photo of goods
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
        // The first choice calls the help centre; the second reopens the booking.
        activity?.let { showChoiceDialog(it, getString(R.string.book_canceled_overtime), R.string.call, R.string.continue_ride, {
            openHelpCentre()
        }, {
            openBook(bookId)
        }) }
    }

    /**
     * With `isReadOnly` true the signature option and both labels are shown; otherwise only the
     * photo image is offered. Either choice closes the dialog first: the signature returns with
     * code 1236, and the photo goes through permissions, camera and crop.
     */
    @SuppressLint("InflateParams")
    fun showTakePhotoDialog(message: String? = null, isReadOnly: Boolean = false) {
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
        builder.setCancelable(true)
        val alertDialog = builder.create()
        alertDialog.setView(view)
        // handle signature
        ivSignature.onClick {
            alertDialog.cancel()
            // a new screen for SignatureActivity
            startActivityForResult(SignatureActivity.createIntent(activity!!), 1236)
        }
        ivTakePhoto.onClick {
            alertDialog.cancel()
            requestCameraPermissionsAndCapture()
        }
        alertDialog.show()
    }

    /** A marker of drawable [resource] at [latLng], drawn at level [order] (1 the driver, 2 the passenger). */
    fun addMarker(order: Int, resource: Int, latLng: LatLng): MapMarker<Any> {
        val mapMarker = MapMarker.Builder<Any>()
            .zIndex(order.toFloat())
            .anchor(0.5f, 0.5f)
            .iconResId(resource)
            .latitude(latLng.latitude)
            .longitude(latLng.longitude)
            .build()
        // Anchored at the centre; `markerData` ties the marker to the map view, which must exist.
        mapMarker.markerData = requireView().findViewById<QUpMap>(R.id.map).getMarkerData(mapMarker)
        return mapMarker
    }

    /**
     * Level 3 draws targets above the driver (1) and passenger (2) markers. No anchor is set here.
     */
    fun addBitmapMarker(bitmap: Bitmap, latLng: LatLng): MapMarker<Any> {
        val mapMarker = MapMarker.Builder<Any>()
            .icon(bitmap)
            .latitude(latLng.latitude)
            .longitude(latLng.longitude)
            .zIndex(3f)
            .build()
        mapMarker.markerData = requireView().findViewById<QUpMap>(R.id.map).getMarkerData(mapMarker)
        return mapMarker
    }

    /**
     * Show Add Services Dialog
     */
    @SuppressLint("InflateParams")
    fun showAddServicesDialog(services: List<ServiceItem>?, trackingStatus: String?) {
        // The second argument receives the booking's currency from `bindBook`. Inactive services
        // are left out, the cancel button is hidden, and OK only closes the dialog.
        if (services.isNullOrEmpty()) return
        // only active services are listed
        val filteredServices = arrayListOf<ServiceItem>()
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
        btnCancel.hide()
        builder.setView(addServiceView)
        rvService?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ServicesAdapter(filteredServices, trackingStatus, true)
        }
        val alertDialog = builder.create()
        btnOk.onClick {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /** Time the no-show countdown has run; stored with the booking when the view goes (onDestroyView). */
    private fun setLastUpdateTime(elapsed: Long) {
        elapsedTime = elapsed
    }

    /** Closes whichever of the screen's dialogs is open (before leaving, or when the countdown ends). */
    private fun dismissDialogs() {
        dialog?.dismiss()
        alertDialog?.dismiss()
        listener?.dismiss()
    }

    /** A proof photo was stored on the booking: the pending photo request is done and the stop redrawn. */
    private fun reloadPhotos() {
        // After this the next upload carries -1 until another photo is requested.
        pendingRequest = -1
        refreshMap()
    }

    /** The booking is under way again: redrawn, and the driver followed on the map. */
    private fun resumeBook() {
        val book = loadBook() ?: return
        renderBook(book)
        if (isOnline) requestLocationUpdates()
    }

    /** The trip goes on with its next booking (or back to the main screen when this was not a trip). */
    private fun continueTrip() {
        onNavigateBack()
    }

    /** Asks the server for the booking's state again. */
    private fun refreshBook() {
        presenter?.checkStatus(bookId, false)
    }

    /** A status text from the view model, shown on the main button. */
    private fun setStatusText(text: String) {
        view?.findViewById<TextView>(R.id.btn_arrived)?.text = text
    }

    /** The stop chosen in the view model becomes the selected one and the booking is redrawn. */
    private fun setSelectedIndex(index: Int) {
        selectedPosition = index
        refreshMap()
    }

    /** The map camera started: the driver's position is followed from now on. */
    private fun prepareDialog() {
        requestLocationUpdates()
    }

    /** The destination change was accepted: the booking is redrawn with it. */
    private fun handleRideEvent(response: UpdateDestinationResponse) {
        refreshMap()
    }

    /** The destination change was refused or failed. */
    private fun resetState() {
        showChangeDestinationError()
    }

    /** A stop of this booking changed: the markers are drawn again around the driver. */
    private fun resetMarkers() {
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation
            updateMapMarkers(LatLng(location.latitude, location.longitude))
        }
    }

    /** The help path of a delivery stop: the SOS dialog with the current position. */
    private fun showEmergencyBanner() {
        observeLocationForBook()
    }

    /** Opens (true) or collapses the booking's bottom sheet. */
    private fun setPanelVisible(visible: Boolean) {
        // Nothing happens when the view is already gone.
        val sheet = view?.findViewById<View>(ViewIds.cst_slide) ?: return
        BottomSheetBehavior.from(sheet).state =
            if (visible) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
    }

    /** The arriving button runs the arrived step. */
    private fun handleArrivedClick() {
        handleArrival(true)
    }

    /** First draw once the view is laid out: the map and its markers. */
    private fun onRefreshRequested() {
        loadMap()
    }

    /** The note shown for the booking; the stops of a delivery share the booking's note. */
    private fun getNote(book: Booking2, order: Int?): String? = book.note

    /** Another of the driver's bookings is still open, so this one cannot be finished yet. */
    private fun canCallOrder(book: Booking2): Boolean =
        presenter!!.getActiveBooks().any { it.bookId != book.bookId && it.status != 0 }

    /** A message with two actions (the first, e.g. call the help centre; the second, e.g. continue). */
    private fun showChoiceDialog(activity: Activity, message: String, first: Int, second: Int,
                                 onFirst: () -> Unit, onSecond: () -> Unit) {
        // Any open dialog is closed first. The new one cannot be cancelled from outside, so one of
        // its two buttons must be chosen.
        dismissDialogs()
        alertDialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(first) { _, _ -> onFirst() }
            .setNegativeButton(second) { _, _ -> onSecond() }
            .show()
    }
}
