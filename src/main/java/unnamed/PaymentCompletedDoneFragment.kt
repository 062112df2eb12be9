/*
 * Shows the receipt screen that appears after a booking's payment completes, along with an SOS
 * dialog for emergency calls. onViewCreated restores a CompleteModel (book id and message) from
 * saved state or arguments. It loads the matching receipt into booking and leaves for MainActivity
 * when none exists. It then fills the header and the fee bottom sheet and shows at most one
 * notice. The emergency-contact observer, the SOS dialog and callNumber share emergencyContacts,
 * emergencyNumber and sosDialog. Because the adapter holds the same list, contact updates reach an
 * open dialog through notifyDataSetChanged.
 */
package unnamed

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.Glide
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.main.MainActivity
import de.hdodenhof.circleimageview.CircleImageView
import java.io.Serializable
import java.util.Locale
import javax.inject.Inject

/**
 * The view model type and presenter come from BaseFragment; the layout is chosen by layoutResId
 * near the end of the class.
 */
class PaymentCompletedDoneFragment @Inject constructor() : BaseFragment<BooksViewModel>() {
    /**
     * Set in onViewCreated and written back in onSaveInstanceState; reportSosLocationStatic reads
     * its book id when it sends an SOS.
     */
    private lateinit var completeModel: CompleteModel
    /**
     * The receipt for completeModel's book id; refreshHeaderViews and bindFeeBreakdown return
     * early when it is null.
     */
    private var booking: Booking? = null
    /**
     * Assigned in onViewCreated only after a receipt was found; the back handling and the total
     * icon's click read it.
     */
    private lateinit var behavior: BottomSheetBehavior<*>
    /**
     * The most recently built SOS dialog; callNumber dismisses it before dialing, and the cancel
     * paths close it.
     */
    private var sosDialog: AlertDialog? = null
    /**
     * The adapter is given this same list instance, so the observer refills it in place instead of
     * replacing it.
     */
    private val emergencyContacts = mutableListOf<EmergencyContact>()
    /**
     * Computed in onViewCreated and again in hasPoliceNumber each time the SOS dialog is built.
     */
    private var emergencyNumber: String? = ""
    /**
     * Stays null until the SOS dialog is built, so contact updates that arrive earlier skip the
     * adapter refresh.
     */
    private var emergenciesList: RecyclerView? = null

    // Collapses the expanded fee sheet first; otherwise leaves for the main screen.
    override fun isLoadingEnabled(): Boolean {
        return if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // Returning true reports that the back press was used up by collapsing the sheet;
            // false follows the start of navigation away.
            true
        } else {
            openMainAndFinish()
            false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the model under the same key that onViewCreated reads, so a recreated fragment
        // reopens the same book and message.
        outState.putSerializable("completeModel", completeModel)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes priority over arguments. If the chosen bundle has no CompleteModel
        // under the key, the cast throws.
        completeModel = if (savedInstanceState != null) {
            savedInstanceState.getSerializable("completeModel") as CompleteModel
        } else {
            arguments!!.getSerializable("completeModel") as CompleteModel
        }
        val bookId = completeModel.getBookId()
        val msg = completeModel.getMsg()
        // When no receipt exists for this book, the screen closes before any view is bound.
        booking = presenter?.repository?.getReceipt(bookId)
        if (booking == null) {
            openMainAndFinish()
            return
        }
        // The promo customer type comes from the book record and is copied onto the receipt only
        // when it is non-empty.
        val bookingInfo = presenter!!.getBook(bookId)
        val promoCustomerType = bookingInfo?.getPromoCustomerType()
        if (!promoCustomerType.isNullOrEmpty()) {
            booking?.setPromoCustomerType(promoCustomerType)
        }
        // When more than one booking is active, the passenger name is hidden.
        if (presenter!!.getActiveBooks().size > 1) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvFullNamePsg)!!.hide()
        }
        presenter!!.hideBookStatus(bookId)
        presenter!!.startBook(bookId)
        // The police number (vehicleType, as on the job screen); a blank one falls back to the region code
        emergencyNumber = presenter?.vehicleType
        // Only an exact empty string triggers the fallback. A null value stays null, and a value
        // made of spaces is kept.
        if (emergencyNumber != null && emergencyNumber!!.isEmpty()) {
            emergencyNumber = presenter?.regionCode
        }
        // The total and its expand icon are hidden while a rating is pending or when pricingType
        // is 1, and are shown in every other case.
        if (presenter!!.hasPendingRating() || booking?.getPricingType() == 1) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvTotal)!!.hide()
            requireView().findViewById<ImageView>(com.woma.driver.R.id.imgTotal)!!.hide()
        } else {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvTotal)!!.show()
            requireView().findViewById<ImageView>(com.woma.driver.R.id.imgTotal)!!.show()
        }
        refreshHeaderViews()
        bindFeeBreakdown()
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvDone)!!.setClick { openMainAndFinish() }
        // BottomSheetBehavior.from throws if cdlTotalFee has no bottom-sheet behavior in its
        // CoordinatorLayout parent.
        behavior = BottomSheetBehavior.from(requireView().findViewById<View>(com.woma.driver.R.id.cdlTotalFee))
        requireView().findViewById<ImageView>(com.woma.driver.R.id.imgTotal)!!.setClick {
            // Only the expanded state collapses; any other state, such as collapsed or dragging,
            // expands the sheet.
            behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }
        // Raises the sheet above its siblings so that, once expanded, it draws over the rest of
        // the receipt.
        requireView().findViewById<View>(com.woma.driver.R.id.cdlTotalFee)!!.bringToFront()
        // Only the first matching branch runs, in this order: short-trip change, partial payment,
        // passed-in message, pending payment. For example, a partial payment with a non-empty msg
        // shows only the pre-auth text.
        if (booking != null && booking?.getShortTripChanged() == true) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvShortTrip)!!.show()
        } else if ("partial" == booking?.getPaymentStatus()) {
            // The message shows the amount charged and the total, both formatted in the receipt's
            // currency.
            getActivity()?.let { activity ->
                val content = getString(
                    com.woma.driver.R.string.pre_auth_driver_collected,
                    CurrencyFormatter.format(booking!!.currencyISO, booking!!.totalCharged),
                    CurrencyFormatter.format(booking!!.currencyISO, booking!!.total)
                )
                showMessage(activity, content)
            }
        } else if (msg.isNotEmpty()) {
            getActivity()?.showMessage(msg)
        } else if (booking != null && booking!!.isPending()) {
            getActivity()?.let { activity ->
                val content =
                    getString(com.woma.driver.R.string.book_payment_pending_driver, booking!!.getBookId())
                showMessage(activity, content)
            }
        }
        // A null list clears the contacts. The refresh reaches the adapter only once the SOS
        // dialog has created the list view.
        presenter!!.getEmergencyContacts().observe(viewLifecycleOwner) { contacts ->
            if (contacts != null) {
                emergencyContacts.clear()
                emergencyContacts.addAll(contacts)
            } else {
                emergencyContacts.clear()
            }
            emergenciesList?.adapter?.notifyDataSetChanged()
        }
        updateSosVisibility()
        // Tapping SOS first requests a location, then loads nearby locations, and then opens the
        // dialog.
        requireView().findViewById<ImageView>(com.woma.driver.R.id.imgSOS)!!.setClick { loadNearbyData() }
    }

    private fun openMainAndFinish() {
        // Without a host activity, nothing is posted or started.
        val activity = getActivity() ?: return
        // The finish event is posted before the new MainActivity starts, and then the host
        // activity finishes.
        bus.post(FinishMainEvent())
        // The flag is true only when the transaction status, lowercased with Locale.US, equals
        // "cash"; a null status gives false.
        activity.startActivity(
            MainActivity.createIntent(
                activity,
                booking?.getTransactionStatus()?.lowercase(Locale.US) == "cash"
            )
        )
        activity.finish()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshHeaderViews() {
        if (booking == null) return
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvBookId)!!.text =
            "#" + booking!!.getBookId()
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvTotal)!!.text =
            CurrencyFormatter.format(booking!!.currencyISO, booking!!.total)
        val psgName = booking!!.getPsgName()
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvFullNamePsg)!!
            .setText(if (!psgName.isNullOrEmpty()) booking!!.getPsgName() else getString(com.woma.driver.R.string.no_name))
        // The avatar loads only when its path is non-empty and differs from the default avatar
        // path; the URL is the presenter's base URL followed by that path.
        if (!booking!!.getPassengerAvatar().isNullOrEmpty()
            && "images/avatar/avatarDefault.png" != booking!!.getPassengerAvatar()
        ) {
            // The CircleImageView draws the bitmap round (Glide 3 has no circle crop).
            Glide.with(context)
                .load(presenter!!.getAvatarBaseUrl() + booking!!.getPassengerAvatar())
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
                        // A null bitmap leaves the avatar view as it is.
                        if (resource == null) return
                        // The view may already be gone when the image arrives
                        val avatar = this@PaymentCompletedDoneFragment.view
                            ?.findViewById<CircleImageView>(com.woma.driver.R.id.imgAvatar) ?: return
                        avatar.setImageBitmap(resource)
                    }
                })
        }
    }

    /**
     * Sets the header and the "#<bookId>" title, then fills each fee row or hides rows whose fee
     * is inactive.
     */
    private fun bindFeeBreakdown() {
        if (booking == null) return
        val header = requireView().findViewById<Header>(com.woma.driver.R.id.header)
        setHeader(header)
        setActivityTitle(String.format("#%s", booking!!.getBookId()))
        val currency = booking!!.currencyISO
        requireView().findViewById<ImageView>(com.woma.driver.R.id.imgSubTotal)!!.hide()
        // For a founder-fund booking the promo is subtracted here: a subTotal of 20 and a
        // promoAmount of 5 show 15, and the promo row is hidden further down.
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvSubTotal)!!.text =
            if (booking!!.isFounderFund()) CurrencyFormatter.format(
                currency,
                booking!!.subTotal - booking!!.promoAmount
            ) else CurrencyFormatter.format(currency, booking!!.subTotal)
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvAirPortFee)!!.text =
            CurrencyFormatter.format(currency, booking!!.getAirportSurcharge())
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvMeetDriver)!!.text =
            CurrencyFormatter.format(currency, booking!!.getMeetDriverFee())
        // When the toll fee is inactive, both the value and its label are hidden.
        if (booking!!.getTollFeeActive()) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvTollFee)!!.text =
                CurrencyFormatter.format(currency, booking!!.tollFee)
        } else {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvTollFee)!!.hide()
            requireView().findViewById<TextView>(com.woma.driver.R.id.label_toll_fee)!!.hide()
        }
        // getCarTypeService turns null into an empty string, so a missing service never relabels
        // the toll row.
        if (booking!!.getCarTypeService().contains("superHelper")) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.label_toll_fee)!!.text =
                getString(com.woma.driver.R.string.shopping_bill)
        }
        // The booking fee row is hidden only when the fee is inactive and bookFrom is neither
        // Partner nor mDispatcher, compared without case. Either source shows the fee even when it
        // is inactive.
        if (!booking!!.isBookingFeeActive() && !"Partner".equals(
                booking!!.getBookFrom(),
                ignoreCase = true
            ) && !"mDispatcher".equals(booking!!.getBookFrom(), ignoreCase = true)
        ) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvBookingFee)!!.hide()
            requireView().findViewById<TextView>(com.woma.driver.R.id.label_book_fee)!!.hide()
        } else requireView().findViewById<TextView>(com.woma.driver.R.id.tvBookingFee)!!.text =
            CurrencyFormatter.format(currency, booking!!.bookingFee)
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvTechFee)!!.text =
            CurrencyFormatter.format(currency, booking!!.techFee)
        if (booking!!.getTaxActive()) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvTax)!!.text =
                CurrencyFormatter.format(currency, booking!!.tax)
        } else {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvTax)!!.hide()
            requireView().findViewById<TextView>(com.woma.driver.R.id.label_tax)!!.hide()
            requireView().findViewById<View>(com.woma.driver.R.id.v_tax)!!.hide()
        }
        if (booking!!.getTipActive()) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvTip)!!.text =
                CurrencyFormatter.format(currency, booking!!.tip)
        } else {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvTip)!!.hide()
            requireView().findViewById<TextView>(com.woma.driver.R.id.label_tip)!!.hide()
            requireView().findViewById<View>(com.woma.driver.R.id.v_tip)!!.hide()
        }
        // The minimum label appears only when isMinimum equals exactly 1.
        if (booking!!.isMinimum() == 1) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.label_minimum)!!.show()
        } else {
            requireView().findViewById<TextView>(com.woma.driver.R.id.label_minimum)!!.hide()
        }
        // The promo text is still set below but stays hidden for founder-fund bookings.
        if (booking!!.isFounderFund()) {
            requireView().findViewById<TextView>(com.woma.driver.R.id.tvPromo)!!.hide()
            requireView().findViewById<TextView>(com.woma.driver.R.id.textView29)!!.hide()
        }
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvPromo)!!.text =
            CurrencyFormatter.format(currency, booking!!.promoAmount)
        // These four amount views are disabled only here, so they render in their disabled state.
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvTollFee)!!.isEnabled =
            false
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvTax)!!.isEnabled =
            false
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvSubTotal)!!.isEnabled =
            false
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvTip)!!.isEnabled =
            false
        requireView().findViewById<TextView>(com.woma.driver.R.id.tvPaymentMethod)!!.text =
            getString(paymentMethodResId)
    }

    /**
     * Maps the lowercased transaction status to a label. For example, "ApplePay" becomes
     * "applepay" and maps to apple_pay. A null or unknown status falls back to cash.
     */
    private val paymentMethodResId: Int
        get() {
            val type = booking?.getTransactionStatus()?.lowercase(Locale.US)
            when (type) {
                "cash" -> return com.woma.driver.R.string.cash
                "credit" -> return com.woma.driver.R.string.personal_card
                "qrcode" -> return com.woma.driver.R.string.qr_code
                "paxwallet" -> return com.woma.driver.R.string.wallet
                "tngewallet" -> return com.woma.driver.R.string.tng_ewallet
                "prepaid" -> return com.woma.driver.R.string.corporate_prepaid
                "mdispatchercard" -> return com.woma.driver.R.string.partner_card
                "corporatecard" -> return com.woma.driver.R.string.corporate_card
                "applepay" -> return com.woma.driver.R.string.apple_pay
                "directbilling" -> return com.woma.driver.R.string.direct_invoicing
                "creditcardexternal" -> return com.woma.driver.R.string.credit_external
                "fleetcard" -> return com.woma.driver.R.string.external_card
                else -> return com.woma.driver.R.string.cash
            }
        }

    private fun loadNearbyData() {
        // A null location, or a fragment that is no longer added, drops the request without
        // opening a dialog.
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation
            presenter?.loadNearbyLocations(
                location.latitude,
                location.longitude
            )?.observe(viewLifecycleOwner) { showSosDialog() }
        }
    }

    private fun updateSosVisibility() {
        // The SOS icon shows only when isExtraDestinationAllowed returns true; a null presenter
        // hides it.
        val showSos = presenter?.isExtraDestinationAllowed() == true
        if (showSos) requireView().findViewById<ImageView>(com.woma.driver.R.id.imgSOS)
            ?.show()
        else requireView().findViewById<ImageView>(com.woma.driver.R.id.imgSOS)
            ?.hide()
    }

    /**
     * Repeats the lookup from onViewCreated and returns true only when the final number is
     * non-empty.
     */
    private fun hasPoliceNumber(): Boolean {
        emergencyNumber = presenter?.vehicleType
        if (emergencyNumber != null && emergencyNumber!!.isEmpty()) {
            emergencyNumber = presenter?.regionCode
        }
        return emergencyNumber != null && emergencyNumber!!.isNotEmpty()
    }

    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        val activity = getActivity() ?: return
        val alertBuilder = createAlertDialogBuilder(activity)
        val dialogView = layoutInflater.inflate(com.woma.driver.R.layout.sos_dialog, null)
        val btnCallPolice = dialogView.findViewById<Button>(com.woma.driver.R.id.btnCallPolice)
        val btnCancel = dialogView.findViewById<Button>(com.woma.driver.R.id.btnCancel)
        val btnCommandCenter = dialogView.findViewById<Button>(com.woma.driver.R.id.btnCommandCenter)
        // The command-centre button stays visible only for a verified book.
        if (!presenter!!.isBookVerified()) {
            btnCommandCenter.hide()
        }
        btnCommandCenter.setClick {
            showCallOption(
                presenter!!.driverName,
                presenter!!.supportPhone,
                getString(com.woma.driver.R.string.help_centre)
            )
        }
        // Evaluated once when the dialog is built; the police button's click handler uses this
        // captured value.
        val hasPolice = hasPoliceNumber()
        emergenciesList = dialogView.findViewById(com.woma.driver.R.id.rvEmergenciesContact)
        emergenciesList?.let { rv ->
            rv.layoutManager = LinearLayoutManager(rv.context)
            // Tapping a contact reports the SOS location and then dials that contact's full phone
            // number.
            rv.adapter = EmergencyContactAdapter(emergencyContacts) { contact ->
                reportSosLocationStatic()
                callNumber(contact.getPhone()!!.getFull())
            }
        }
        // When hasPolice is true the number is non-empty, so the button reads police. Otherwise it
        // reads notify_command_center.
        if (hasPolice) {
            btnCallPolice.text =
                if (!emergencyNumber.isNullOrEmpty()) getString(com.woma.driver.R.string.police)
                else getString(com.woma.driver.R.string.notify_command_center)
        } else {
            btnCallPolice.text =
                getString(com.woma.driver.R.string.notify_command_center)
        }
        alertBuilder.setView(dialogView)
        // Back presses and outside taps do not close the dialog; only its buttons or a call do.
        alertBuilder.setCancelable(false)
        sosDialog = alertBuilder.create()
        btnCallPolice.setClick {
            // The location is reported on every tap. The tap then dials the police number, or just
            // closes the dialog when there is none.
            reportSosLocationStatic()
            if (hasPolice) {
                callNumber(emergencyNumber)
            } else {
                sosDialog?.cancel()
            }
        }
        btnCancel.setClick { sosDialog?.cancel() }
        sosDialog?.show()
    }

    private fun callNumber(number: String?) {
        // The dialog is dismissed first. A null or empty number only dismisses it without dialing.
        if (sosDialog != null) sosDialog!!.dismiss()
        if (number?.isNotEmpty() == true) dialPhone(number)
    }

    override val layoutResId: Int get() {
        return com.woma.driver.R.layout.payment_completed_done_frag
    }

    /**
     * Serializable so it can be stored in the fragment's arguments and in its saved-state bundle.
     */
    class CompleteModel(private val bookId: String, private val msg: String) : Serializable {
        fun getBookId(): String {
            return bookId
        }

        fun getMsg(): String {
            return msg
        }
    }

    private fun reportSosLocationStatic() {
        requestLocation { location ->
            if (location == null || !isAdded()) return@requestLocation
            // The SOS report uses the book id from completeModel rather than the one on the
            // receipt.
            val generatedBookId = completeModel.getBookId()
            presenter?.callSosToCc(
                location.latitude,
                location.longitude,
                generatedBookId
            )
        }
    }

    companion object {
        /**
         * Stores the model under the key onViewCreated reads. Passing null stores null, and
         * onViewCreated's cast then throws.
         */
        fun newInstance(completeModel: CompleteModel?): PaymentCompletedDoneFragment {
            val fragment = PaymentCompletedDoneFragment()
            val args = Bundle()
            args.putSerializable("completeModel", completeModel)
            fragment.arguments = args
            return fragment
        }
    }
}

// The receipt's and the booking's fields under the names this screen reads them by.
private fun Booking2.getPromoCustomerType() = promoCustomerType
/**
 * Writes onto the receipt object itself, so later reads of this booking see the copied promo type.
 */
private fun Booking.setPromoCustomerType(value: String?) { promoCustomerType = value }
private fun Booking.getPricingType() = pricingType
private fun Booking.getShortTripChanged() = shortTripChanged
private fun Booking.getPaymentStatus() = paymentStatus
private fun Booking.isPending() = isPending
private fun Booking.getBookId() = bookId
private fun Booking.getTransactionStatus() = transactionStatus
private fun Booking.getPsgName() = psgName
private fun Booking.getPassengerAvatar() = passengerAvatar
private fun Booking.getAirportSurcharge() = airportSurcharge
private fun Booking.getMeetDriverFee() = meetDriverFee
private fun Booking.getTollFeeActive() = tollFeeActive
/**
 * Returns an empty string for a null service, so the contains check in bindFeeBreakdown stays
 * null-safe.
 */
private fun Booking.getCarTypeService() = carTypeService.orEmpty()
private fun Booking.isBookingFeeActive() = isBookingFeeActive
private fun Booking.getBookFrom() = bookFrom
private fun Booking.getTaxActive() = taxActive
private fun Booking.getTipActive() = tipActive
/**
 * Returns a number, which bindFeeBreakdown compares with 1 instead of treating it as a boolean.
 */
private fun Booking.isMinimum() = isMinimum
private fun EmergencyContact.getPhone() = phone
private fun PhoneNumber.getFull() = full
