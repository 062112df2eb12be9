package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.widget.ImageButton
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.lib.ui.TextView
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import com.woma.driver.R
import java.io.File

class BookDetailFragment : BaseFragment<BooksViewModel>(R.layout.fragment_book_details) {

    private var recipient: Recipients.Stop? = null
    private var photoUri: Uri? = null
    private var deliveryPhotoPaths: ArrayList<String>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var extraDestinationMarkers: ArrayList<MapMarker<Any>>? = null
    private var passengerPhone : String? = null

    private val items: MutableList<EmergencyContact> = ArrayList()
    private var tripId2 : String? = ""
    private var countDownTimer: CountDownTimer? = null
    private var elapsedTime: Long = 0
    private var listener: t? = null
    private lateinit var bookId : String
    companion object {
        private const val REQUEST_PERMISSION_CODE = 103

        /**
         * These argument keys must match the keys used when the arguments are read back. The
         * recipient goes in as a Serializable.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: Recipients.Stop?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            bundle.putSerializable("recipient", recipient)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun requestLocationUpdates() {
        requestLocation { location ->
            if (isAdded && location != null) {
                // The location button is hidden once a fix arrives, but the map moves only while
                // online.
                val floatingButton = requireView().findViewById<FloatingActionButton>(R.id.btn_location)
                floatingButton.hideView()
                val startPoint = LatLng(location.latitude, location.longitude)
                if (isOnline()) {
                    moveMapTo(startPoint)
                }
            }
        }
    }

    private fun startCountdown(book: Book) {
        val countdownFrom = book.countdownDuration ?: 0
        // Any earlier timer is cancelled first, so only one countdown writes to these views.
        countDownTimer?.cancel()
        val countDownEndTime: Long = countdownFrom.toLong() * 60000
        // The timer runs for countdownDuration minutes minus elapsedTime, ticking every 10 ms. For
        // example, 5 minutes gives 300000 ms, and with elapsedTime at 120000 it runs 180000 ms. A
        // null duration counts as 0, so the remaining time is zero or negative.
        countDownTimer = object : CountDownTimer(countDownEndTime - elapsedTime, 10) {
            override fun onTick(millisUntilFinished: Long) {
                // This passes the time gone since the full countdown began. With 300000 total and
                // 180000 left, that is 120000.
                setLastUpdateTime(countDownEndTime - millisUntilFinished)
                val timer = DateFormatter.format(millisUntilFinished)
                val tripId = book.tripId
                // Without a trip id the countdown shows in tv_time. With one, btn_arriving shows
                // it and stays disabled until onFinish enables it again.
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

    fun reloadBook() {
        openBooksActivity(bookId)
    }

    private fun handleBookUpdate() {
        val book = loadBook() ?: return
        if (isDirectBook(book)) {
            bindBooking(book)
        } else {
            openBooksActivity(bookId)
        }
    }

    private fun hasTripId(): Boolean {
        // This sets tripId2 to vehicleType, or to regionCode when vehicleType is empty.
        tripId2 = presenter?.vehicleType
        if (tripId2.isNullOrEmpty()) {
            tripId2 = presenter?.regionCode
        }
        return !tripId2.isNullOrEmpty()
    }

    private fun requestCameraPermissionsAndCapture() {
        deliveryPhotoPaths = ArrayList()
        // Only denied permissions are collected. If any are denied, they are requested and the
        // camera is not launched on this call.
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
            // If createOutputUri throws, photoUri keeps its previous value.
            runCatching {
                photoUri = CropActivity.createOutputUri(context!!)
            }
            // This flag lets the camera app write the image to photoUri. The result comes back
            // with request code 3.
            photoCaptureIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            photoCaptureIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(photoCaptureIntent, 3)
        }
    }

    private fun showDropOffError() {
        activity?.showToast(R.string.error_location_drop_off, false)
    }

    private fun openBooksActivity(bookId: String) {
        activity?.let {
            startActivity(BooksActivity.createIntent(it, bookId, order = recipient?.order))
        }
    }

    private fun showChangeDestinationError() {
        activity?.showToast(R.string.error_change_destination, false)
    }

    private fun goToMainActivity() {
        activity?.apply {
            startActivity(MainActivity.createIntent(this, false))
            finish()
        }
    }

    private fun getFareForRecipient(book: Book, order: Int?): String? {
        val currencyIso = book.currencyISO
        // A null order matches no recipient, so the result is null.
        return book.etaFare?.recipients?.find { order != null && it.order == order }?.let {
            MoneyFormatter.formatAmount(currencyIso, it.total)
        }
    }

    private fun updateDestinationMarker(rd: BookingLocation) {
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
            // geo holds longitude at index 0 and latitude at index 1.
            val position = LatLng(geo[1], geo[0])
            // An existing marker is only moved. The bitmap is used only when a new marker is
            // created, and for statuses other than 3 and 4 no marker is added.
            if (destinationMarker != null) {
                destinationMarker!!.setPosition(geo[1], geo[0])
            } else if (bitmap != null) {
                destinationMarker = addBitmapMarker(bitmap, position)
            }
            requestLocation { location ->
                if (isAdded && location != null) {
                    val currentPosition = LatLng(location.latitude, location.longitude)
                    val boundsBuilder = LatLngBounds.Builder()
                    // Only the first extra destination is taken into the camera bounds.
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
                    // distanceBetween gives metres, so the camera refits only when the device is
                    // more than 200 m from the destination.
                    if (results[0] > 200) {
                        val delegate = requireView().findViewById<QUpMap>(R.id.map)
                        delegate.moveToBounds(boundsBuilder.build())
                    }
                }
            }
        }
    }

    private fun createMarkerBitmap(resId: Int, number: Int? = null): Bitmap {
        return createBitmapFromResource(context!!, resId, number)!!
    }

    @Subscribe
    fun onBookUpdated(model: BookUpdateEvent) {
        // An event without a bookId is ignored. Otherwise it replaces this fragment's bookId
        // before the book is loaded.
        model.bookId?.let { id ->
            this.bookId = id
            val book = loadBook() ?: return
            updateBalanceNote(book)
        }
    }

    private fun uploadImage(file: File, note: String?, instructionType: Int, recipient: Recipients.Stop?) {
        presenter!!.uploadPhoto(file, note, instructionType, recipient).observe(viewLifecycleOwner, Observer { result ->
            if (result.first == recipient?.order) {
                if (result.second.isNotEmpty()) {
                    reloadPhotos()
                } else {
                    activity?.showToast(R.string.error_update_image_instruction, false)
                }
            }
        })
    }

    private fun loadPayment(fare: String, currencyIso: String?) {
        // A null currency falls back to "USD".
        presenter!!.loadFormattedAmount(fare, currencyIso ?: "USD").observe(viewLifecycleOwner, ImageChangeObserver(this))
    }

    private fun updatePassengerPhone(phones : ArrayList<String>) {
        val book = loadBook() ?: return
        passengerPhone = book.psgPhone
        // The first entry in phones replaces the booking's phone only when it is non-empty.
        if (phones.isNotEmpty()) {
            val anotherPhone = phones[0]
            if (anotherPhone.isNotEmpty()) {
                passengerPhone = anotherPhone
            }
        }
    }

    private fun observeLocationForBook() {
        requestLocation { location ->
            if (isAdded && location != null) {
                presenter?.let {
                    val sosNumbersLiveData = it.loadNearbyLocations(location.latitude, location.longitude)
                    sosNumbersLiveData?.observe(viewLifecycleOwner, Observer { _ ->
                        triggerSosDialog()
                    })
                }
            }
        }
    }

    private fun getTotalFareText(book: Book): String {
        val currencyIso = book.currencyISO
        // This sums the totals of all recipients, so 12.5 and 7.5 give 20.0. When etaFare or its
        // recipients are null, the total is 0.0.
        val fare = book.etaFare?.recipients?.map { it.total }?.reduce { acc, d -> acc + d } ?: 0.0
        return MoneyFormatter.formatAmount(currencyIso, fare)
    }

    private fun openPackageInfo(book: Book, order: Int?) {
        startActivity(PackageInfoActivity.createIntent(context!!, book, order))
    }

    fun handleActivityResult(resultCode: Int) {
        if (resultCode != Activity.RESULT_OK) {
            onDetailChanged()
        } else {
            showDropOffError()
        }
    }

    private fun showConfirmDialog(message: String) {
        activity?.showDialogWithAction(message) {
            getCurrentOrder()
        }
    }

    /**
     * Status -2 rebinds the current book in place. Any status not listed falls through to
     * handleBookUpdate.
     */
    fun handleStatusAction(status: Int?) {
        when (status) {
            4 -> resumeBook()
            9 -> continueTrip()
            5 -> reloadBook()
            3 -> refreshBook()
            -2 -> {
                val book = loadBook() ?: return
                bindBooking(book)
            }
            else -> handleBookUpdate()
        }
    }
}
