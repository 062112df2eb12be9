package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.mapprovider.map.QUpMap
import com.woma.driver.R
import javax.inject.Inject

class BookDetailFragment @Inject constructor() : BaseFragment<BooksViewModel>() {

    companion object {
        /**
         * These bundle keys must match the names the arguments are read back under; tripId may be
         * null and recipient travels as a Serializable.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int,
                        recipient: ShipmentOrder.Stop?): BookDetailFragment {
            return BookDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", position)
                    putSerializable("recipient", recipient)
                }
            }
        }
    }

    private var tripId: String? = null
    private var recipient: ShipmentOrder.Stop? = null
    private var deliveryPhotoPaths: ArrayList<String>? = null
    private var photoUri: Uri? = null
    private var bookState: String? = null
    private var isArrivalMode = false

    private var isProcessing = false

    private var currentMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var driverMarker: MapMarker<Any>? = null
    private var userMarker: MapMarker<Any>? = null
    private var extraDestinationMarkers: ArrayList<MapMarker<Any>>? = null

    private var countDownTimer: CountDownTimer? = null
    private var elapsedTime: Long = 0L
    private var passengerPhone: String? = null
    private var dialog: AlertDialog? = null
    private var alertDialog: AlertDialog? = null

    private var isCancelled = false

    private var emergencyRecycler: RecyclerView? = null

    private lateinit var bookId: String

    // Number used by the SOS dialog's call button; the button reads "police" when it is set
    private var policeNumber: String? = ""
    private val items: MutableList<EmergencyContact> = ArrayList()
    private var dropNumber = -1
    private var isFirstLoad = true
    private var selectedPosition = -1

    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        val activity = activity ?: return
        val dBuilder = DialogFactory.builder(activity)
        val dialogView = layoutInflater.inflate(R.layout.sos_dialog, null)
        val callPolice: Button = dialogView.findViewById(R.id.btnCallPolice)
        val btnCancel: Button = dialogView.findViewById(R.id.btnCancel)
        val btnCommandCenter: Button = dialogView.findViewById(R.id.btnCommandCenter)
        // Unverified books get no command-centre button.
        if (!presenter!!.isBookVerified()) {
            hide(btnCommandCenter)
        }
        setClickListener(btnCommandCenter) {
            val agentName = presenter!!.getDriverName()
            openWebPage(agentName, presenter!!.getCountryCode(), getString(R.string.help_centre))
        }

        val fromBO = hasTripId()
        emergencyRecycler = dialogView.findViewById(R.id.rvEmergenciesContact)
        emergencyRecycler?.apply {
            val layoutManager = LinearLayoutManager(context)
            this.layoutManager = layoutManager
            adapter = EmergencyContactAdapter(items) {
                requestCurrentLocation()
                showMessage(it.phone!!.full)
            }
        }
        // With a trip the call button reads "police" only when a number is set; otherwise it keeps
        // the command-centre label.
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
        // Not cancelable, so only btnCancel, or the call button when there is no trip, closes it.
        dBuilder.setView(dialogView)
        dBuilder.setCancelable(false)
        // The listeners read this field when clicked, so they act on whichever dialog it holds at
        // that moment.
        dialog = dBuilder.create()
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

    private fun createMarker(icon: Bitmap, position: LatLng): MapMarker<Any> {
        val markerBuilder = MapMarker.Builder<Any>().apply {
            icon(icon)
            latitude(position.latitude)
            longitude(position.longitude)
        }
        return markerBuilder.build()
            .apply {
                // requireView throws if the fragment has no view, so markers can only be built
                // while it exists.
                data = requireView().findViewById<QUpMap>(R.id.map).getMarkerData<Any>(this)
            }
    }

    @SuppressLint("InflateParams")
    fun showFaceMaskWarning() {
        // Shown only when verification is required and the book is still active.
        if(presenter!!.isVerificationRequired().not()) return
        if(presenter!!.isBookActive(bookId).not()) return

        val activity = activity ?: return
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_face_mask_warning, null)
        val btnOk: Button = dialogLayout.findViewById(R.id.btnNo)
        // show() both displays the dialog and returns it, which gives btnOk something to dismiss.
        val builder = activity.let { DialogFactory.builder(it) }.let {
            it.setView(dialogLayout)
            it.show()
        }

        setClickListener(btnOk) { builder.dismiss() }
    }

    private fun openCropper(uri: Uri) {
        // Any failure, including a null activity, is caught and printed, and no crop starts.
        try {
            val intent = CropActivity.createIntent(activity!!, uri, true)
            // request code of the crop result
            startActivityForResult(intent, 4)
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("InflateParams")
    fun showGuideDialog(bookId: String) {
        val currentQueue = presenter!!.getQueueSize()
        // The guide is skipped once the count passes 2; each display then stores the count plus
        // one.
        if (currentQueue > 2) return

        val dialogLayout = layoutInflater.inflate(R.layout.guide_helper_view, null)
        val builder = DialogFactory.builder(activity!!).let {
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

    /**
     * Returns null when the book has no delivery info or no recipient whose order equals
     * stopOrder, even for statuses that would not use the stop. Cash on pickup is checked first
     * and returns, so a book with both cash flags only ever gets the pickup messages.
     */
    private fun buildStatusMessage(book: Book, stopOrder: Int?): String? {
        val status = book.status
        val deliveryInfo = book.deliveryInfo ?: return null
        val stop = deliveryInfo.recipients?.find { it.order == stopOrder } ?: return null
        val paymentType = book.paymentType

        val amountText = getFareForRecipient(book, stopOrder)

        // cash on pickup
        if (deliveryInfo.cashOnPickUp) {
            // Pickup mode: statuses 3 and 17 show only the goods total; status 14 adds the fee
            // line only when paymentType is 1.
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
            // Lines can stack: status 3 or 17 with paymentType 16 yields the goods line and the
            // fee line, joined by a newline.
            val messages = mutableListOf<String>()
            when (status) {
                3, 17 -> {
                    messages.add(getString(R.string.pay_x_for_goods, deliveryInfo.totalAmountCOD ?: ""))
                    if (paymentType == 16) {
                        messages.add(getString(R.string.collect_x_for_delivery_fee, getTotalFareText(book)))
                    }
                }
                14 -> {
                    // At status 14 a stop that is not COD produces no message, whatever the
                    // payment type.
                    if (stop.isCOD) {
                        messages.add(getString(R.string.collect_x_for_goods, stop.amountCOD ?: ""))
                        if (paymentType == 17) {
                            messages.add(getString(R.string.collect_x_for_delivery_fee, amountText))
                        }
                    }
                }
            }

            // An empty list gives null, never an empty string.
            return if (messages.size > 0) messages.joinToString("\n") else null
        }

        // payment types
        val messages = mutableListOf<String>()
        // Neither cash flag is set, so the message depends only on status and paymentType.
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

}
