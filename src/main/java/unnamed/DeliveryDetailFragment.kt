/*
 * Shows the receipt of a delivery booking. onViewCreated sets up the mail-result observers and the
 * package bottom sheet, then bindBookingDetails fills in the time, order id, avatar, name,
 * payment, fare, promo and one row per delivery party from the injected booking. Tapping a
 * merchant or recipient row adds a PackageInfoFragment to frPackageInfo and expands the sheet.
 * While the sheet is expanded, the sheet callback hides the mail action and changes the title, and
 * isLoadingEnabled collapses the sheet again. The mail action opens a dialog that calls
 * presenter.sendMailReceipt, and the result appears when mailSent or mailError emits.
 */
package unnamed

import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.Glide
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mivitra.lib.ui.QUpBottomSheetBehavior
import com.woma.driver.R
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.woma.driver.R.id as ViewIds

class DeliveryDetailFragment @Inject constructor() : BaseFragment<ReceiptDetailViewModel>() {
    /**
     * Injected as a public Java field. It must be set before onViewCreated, because
     * bindBookingDetails renders nothing when it is null and the send action dereferences it with
     * !!.
     */
    @JvmField
    @Inject
    var booking: Booking? = null
    /**
     * Captured in onCreateOptionsMenu so the sheet callback can hide the mail action. It is null
     * until the menu exists, which is why it is used with safe calls.
     */
    private var mailMenuItem: MenuItem? = null
    /**
     * Assigned in onViewCreated. While it is null, isLoadingEnabled returns false and
     * showPackageInfo only adds the child fragment.
     */
    private var bottomSheetBehavior: QUpBottomSheetBehavior<*>? = null

    override val layoutResId: Int
        get() = R.layout.history_delivery_detail_frag

    // Collapses the expanded package sheet and reports the event as handled
    override fun isLoadingEnabled(): Boolean {
        // Only an expanded sheet consumes the event; a collapsed, hidden or not yet assigned sheet
        // returns false so the caller handles it.
        return if (bottomSheetBehavior != null && bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            true
        } else {
            false
        }
    }

    /**
     * Maps the first request's payment type code to an icon. Any code not listed, including null,
     * falls back to cardIcon for the stored card type; callers turn a null result into 0, which
     * means no drawable.
     */
    fun getPaymentIcon(m: Booking): Int? {
        return when (m.firstRqPaymentType) {
            1, 16, 17 -> R.drawable.ic_cash
            14 -> R.drawable.ic_tng_wallet
            5 -> R.drawable.ic_direct
            7 -> R.drawable.ic_pre_paid
            6 -> R.drawable.ic_extenal
            8 -> R.drawable.ic_qr_code
            13 -> R.drawable.ic_wallet
            else -> cardIcon(m.creditInfo?.cardType)
        }
    }

    /**
     * Hides tv_promo, tv_promo_value and view2 together so that no empty promo area remains.
     */
    fun hidePromoViews() {
        requireView().findViewById<TextView>(ViewIds.tv_promo).hide()
        requireView().findViewById<TextView>(ViewIds.tv_promo_value).hide()
        requireView().findViewById<View>(ViewIds.view2).hide()
    }

    /**
     * Adds a new PackageInfoFragment for the current booking on every call, then expands the
     * sheet.
     */
    private fun showPackageInfo() {
        val fy = PackageInfoFragment()
        fy.setBooking(booking)
        FragmentHelper.addFragment(childFragmentManager, fy, R.id.frPackageInfo)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_mail, menu)
        mailMenuItem = menu.findItem(R.id.actionMail)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The mail action opens the send dialog, any other item finishes the host activity, and every
     * selection is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionMail -> {
                showSendMailDialog()
            }
            else -> activity?.finish()
        }
        return true
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Without this call onCreateOptionsMenu does not run and the mail action never appears.
        setHasOptionsMenu(true)
        // The observers are bound to the view lifecycle, so results that arrive after the view is
        // destroyed do not reach dead views. mailSent carries the address shown in the success
        // message.
        presenter?.mailSent?.observe(viewLifecycleOwner, Observer<String> { s -> showSendReceiptSuccess(s) })
        presenter?.mailError?.observe(viewLifecycleOwner, Observer<Any?> { showSendReceiptError() })

        // The cast throws ClassCastException unless frPackageInfo declares a
        // QUpBottomSheetBehavior. Dragging is turned off, so in this class showPackageInfo opens
        // the sheet and isLoadingEnabled collapses it.
        bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(ViewIds.frPackageInfo)) as QUpBottomSheetBehavior<*>
        bottomSheetBehavior?.setDragEnabled(false)

        bottomSheetBehavior?.let {
            // When the sheet is expanded, the mail action is hidden and the package-details title
            // is shown; when it is collapsed, both are restored. Other states, such as settling,
            // leave the toolbar unchanged.
            addBottomSheetCallback(it) {
                when (bottomSheetBehavior?.state) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        mailMenuItem?.isVisible = false
                        setActivityTitle(getString(R.string.package_details))
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        mailMenuItem?.isVisible = true
                        setActivityTitle(getString(R.string.book_delivery))
                    }
                    else -> {
                    }
                }
            }
        }

        // Runs last so that the views and the sheet behavior used by the bound rows already exist.
        bindBookingDetails()
    }

    /**
     * A pending booking takes precedence: it shows the pending banner and the first request's
     * payment type, and the status is never checked. Otherwise the transaction status decides the
     * label and the icon.
     */
    fun bindPaymentMethod(m: Booking) {
        if (m.isPending) {
            requireView().findViewById<TextView>(ViewIds.tv_canceled).show()
            requireView().findViewById<TextView>(ViewIds.tv_canceled).setText(R.string.pending_payment)
            requireView().findViewById<TextView>(ViewIds.tv_payment_method).setText(Booking2.BookParser.getPaymentTextResId(m.firstRqPaymentType ?: 0))
            requireView().findViewById<TextView>(ViewIds.tv_payment_method).setCompoundDrawablesWithIntrinsicBounds(getPaymentIcon(m) ?: 0, 0, 0, 0)
            return
        }

        // Lowercasing with a fixed locale makes the match independent of case and device language.
        // For example, "CashBySender" becomes "cashbysender" and takes the cash branch.
        val status = m.transactionStatus?.lowercase(Locale.US)

        if (status != null) {
            when (status) {
                "applepay" -> requireView().findViewById<TextView>(ViewIds.tv_payment_method).setText(Booking.getLabelResId(m.transactionStatus, m.canceller))
                "fleetcard" -> bindStatusPayment(m, R.drawable.ic_extenal) // Fleet Card
                "directbilling" -> bindStatusPayment(m, R.drawable.ic_direct) // Direct Billing
                "paxwallet" -> bindStatusPayment(m, R.drawable.ic_wallet)
                "cashbysender", "cash", "cashbyrecipient" -> bindStatusPayment(m, R.drawable.ic_cash)
                "prepaid" -> bindStatusPayment(m, R.drawable.ic_pre_paid)
                "qrcode" -> bindStatusPayment(m, R.drawable.ic_qr_code)
                "tngewallet" -> bindStatusPayment(m, R.drawable.ic_tng_wallet)
                "noshow", "canceled", "incident" -> bindCanceledPayment(m)
                else -> bindPersonalCard(m)
            }
        } else {
            // A missing status is shown the same way as an unrecognised one, as a personal card.
            bindPersonalCard(m)
        }
    }

    /**
     * The label comes from the status and the canceller, and the icon is fixed by the calling
     * branch.
     */
    private fun bindStatusPayment(m: Booking, @DrawableRes iconResId: Int) {
        requireView().findViewById<TextView>(ViewIds.tv_payment_method).setText(Booking.getLabelResId(m.transactionStatus, m.canceller))
        requireView().findViewById<TextView>(ViewIds.tv_payment_method).setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
    }

    /**
     * The status label goes into the canceled banner, while the payment row shows the first
     * request's payment type, with 0 passed when that type is null.
     */
    private fun bindCanceledPayment(m: Booking) {
        requireView().findViewById<TextView>(ViewIds.tv_canceled).show()
        requireView().findViewById<TextView>(ViewIds.tv_canceled)!!.setText(Booking.getLabelResId(m.transactionStatus, m.canceller))
        requireView().findViewById<TextView>(ViewIds.tv_payment_method).setText(Booking2.BookParser.getPaymentTextResId(m.firstRqPaymentType ?: 0))
        requireView().findViewById<TextView>(ViewIds.tv_payment_method).setCompoundDrawablesWithIntrinsicBounds(getPaymentIcon(m) ?: 0, 0, 0, 0)
    }

    /**
     * The icon depends only on the stored card type.
     */
    private fun bindPersonalCard(m: Booking) {
        requireView().findViewById<TextView>(ViewIds.tv_payment_method).text = getString(R.string.personal_card)
        requireView().findViewById<TextView>(ViewIds.tv_payment_method).setCompoundDrawablesWithIntrinsicBounds(cardIcon(m.creditInfo?.cardType), 0, 0, 0)
    }

    /**
     * Appends one DeliveryPartyView per party to llPersonalInfo without clearing it, so a second
     * call duplicates the rows. It does nothing when the booking has no delivery info.
     */
    private fun bindDeliveryInfo(m: Booking) {
        val deliveryInfo = m.deliveryInfo ?: return
        // The recipient count, or 0 for a null list; every row receives it together with
        // presenter.entryCount.
        val size = m.deliveryInfo!!.recipients?.size ?: 0
        val r = presenter!!.entryCount

        val merchants = deliveryInfo.merchants
        // For shop-for-you orders the pickup row receives the first merchant, or null when the
        // list is empty; in all other cases it receives null.
        val b = if (deliveryInfo.isShopForYou && merchants != null) {
            merchants.firstOrNull()
        } else {
            null
        }
        if (deliveryInfo.pickup?.address != null) {
            // The pickup row uses position 0 and EmptyAction, so tapping it does nothing.
            val gy = DeliveryPartyView(context!!, deliveryInfo.pickup, 0, r, size, b, true, EmptyAction)

            requireView().findViewById<LinearLayout>(ViewIds.llPersonalInfo).addView(gy)
        }

        deliveryInfo.merchants?.forEach {
            // Every merchant row gets position 1 and opens the package sheet when tapped.
            val gy = DeliveryPartyView(context!!, it, 1, r, size, null, true) {
                showPackageInfo()
            }
            requireView().findViewById<LinearLayout>(ViewIds.llPersonalInfo).addView(gy)
        }

        // Recipients follow from position 2 onwards: with three recipients, indexes 0 to 2 become
        // positions 2 to 4.
        deliveryInfo.recipients?.forEachIndexed { index, recipient ->
            val gy = DeliveryPartyView(context!!, recipient, index + 2, r, size, null, true) {
                showPackageInfo()
            }
            requireView().findViewById<LinearLayout>(ViewIds.llPersonalInfo).addView(gy)
        }
    }

    /**
     * Returns without touching the views when booking is null. Party rows are appended, so this
     * should run only once per view.
     */
    fun bindBookingDetails() {
        val m = booking ?: return
        val deliveryInfo = m.deliveryInfo
        if (deliveryInfo != null && deliveryInfo.isShopForYou) {
            setActivityTitle(getString(R.string.shop_for_you))
        } else {
            setActivityTitle(getString(R.string.book_delivery))
        }

        // cp starts at now and ep at the parsed completion time; the today and tomorrow checks
        // compare calendar fields in the device's default time zone.
        val cp = Calendar.getInstance()
        val ep = Calendar.getInstance()
        val dateFormatter = DateUtils
        ep.timeInMillis = dateFormatter.parse(m.completedTime ?: "").time
        val currentDay = cp[Calendar.DAY_OF_MONTH]
        val currentMonth = cp[Calendar.MONTH]
        val currentYear = cp[Calendar.YEAR]
        // The lenient Calendar normalises day + 1 when it is read back. On 31 December, cp becomes
        // 1 January of the next year, so the tomorrow check compares day 1, January and the new
        // year.
        cp[Calendar.DAY_OF_MONTH] = currentDay + 1
        val nextDay = cp[Calendar.DAY_OF_MONTH]
        val tvTime = requireView().findViewById<TextView>(ViewIds.tv_time)

        // The today check uses the values saved before cp was moved, and the displayed time is
        // formatted with the destination time zone.
        if (currentDay == ep[Calendar.DAY_OF_MONTH] && currentMonth == ep[Calendar.MONTH] && currentYear == ep[Calendar.YEAR]) {
            val date = dateFormatter.format(m.completedTime ?: "", m.timeZoneDestination, presenter!!.isMenuAvailable)
            tvTime.text = String.format("%s (%s)", date, getString(R.string.today))
        } else if (nextDay == ep[Calendar.DAY_OF_MONTH] && cp[Calendar.MONTH] == ep[Calendar.MONTH] && cp[Calendar.YEAR] == ep[Calendar.YEAR]) {
            val date = dateFormatter.format(m.completedTime ?: "", m.timeZoneDestination, presenter!!.isMenuAvailable)
            tvTime.text = String.format("%s (%s)", date, getString(R.string.tomorrow))
        } else {
            tvTime.text = dateFormatter.format(m.completedTime ?: "", m.timeZoneDestination, presenter!!.isMenuAvailable)
        }

        // For example, bookId 1234 is shown as "#1234".
        requireView().findViewById<TextView>(ViewIds.tv_order_id).text = String.format("#%s", m.bookId)

        // An empty avatar or the default avatar path skips loading and only hides the spinner.
        if (m.passengerAvatar.isNullOrEmpty() || "images/avatar/avatarDefault.png" == m.passengerAvatar) {
            requireView().findViewById<ProgressBar>(ViewIds.pgPaxAvatar).hide()
        } else {
            // The URL is presenter.currencyCode followed by the stored avatar path.
            val picUrl = presenter!!.currencyCode + m.passengerAvatar
            val request = Glide.with(activity).load(picUrl).asBitmap()
            // Both callbacks only hide the spinner and return false, so Glide still applies the
            // bitmap or failure to the target itself.
            request.listener(object : RequestListener<String, Bitmap> {
                override fun onException(e: Exception?, model: String?, target: Target<Bitmap>?, isFirst: Boolean): Boolean {
                    requireView().findViewById<ProgressBar>(ViewIds.pgPaxAvatar).hide()
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: String?, target: Target<Bitmap>?, isFromCache: Boolean, isFirst: Boolean): Boolean {
                    requireView().findViewById<ProgressBar>(ViewIds.pgPaxAvatar).hide()
                    return false
                }
            })
            request.into(requireView().findViewById<CircleImageView>(ViewIds.imvPaxAvatar))
        }

        if (!m.psgName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tvName)!!.text = m.psgName
            // Because the VIP icon uses the relative end slot, it follows the text direction.
            if (m.isVipPassenger) {
                val vipIcon = context?.getDrawableCompat(R.drawable.ic_my_trips_vip)
                requireView().findViewById<TextView>(ViewIds.tvName).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, vipIcon, null)
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.tvName)!!.text = getString(R.string.no_name)
        }

        // This is the same non-null instance as m.
        bindPaymentMethod(booking!!)

        requireView().findViewById<TextView>(ViewIds.tv_fare_value).text = CurrencyFormatter.format(m.currencyISO, m.total)

        // The promo rows are hidden when there is no positive discount or when the promo is a
        // referral. For example, promoAmount 0 hides them, while 5 with another customer type
        // shows 5 formatted in the booking currency.
        if (m.promoAmount <= 0 || "referral" == m.promoCustomerType) {
            hidePromoViews()
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_promo_value).text = CurrencyFormatter.format(m.currencyISO, m.promoAmount)
        }
        bindDeliveryInfo(m)
    }

    /**
     * Without an attached activity the builder and dialog are null, so the views are wired but
     * nothing is shown. The view is inflated with no parent because the dialog hosts it.
     */
    @SuppressLint("InflateParams")
    private fun showSendMailDialog() {
        val dialogBuilder: AlertDialog.Builder? = if (activity != null) createAlertDialogBuilder(activity!!) else null
        val dialogView: View = layoutInflater.inflate(R.layout.send_mail_dialog, null, false)
        val edtEmail = dialogView.findViewById<EditText>(R.id.edtMail) as EditText
        val btnSend = dialogView.findViewById<Button>(R.id.btnSend) as Button
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel) as Button
        val imvClean = dialogView.findViewById<ImageView>(R.id.imvClean) as ImageView
        dialogBuilder?.setView(dialogView)
        val dialog = dialogBuilder?.create()
        // A stray tap outside the dialog does not discard the typed address.
        dialog?.setCanceledOnTouchOutside(false)

        btnSend.onClick {
            // The trim removes spaces and control characters at both ends. The dialog closes at
            // once, and the result is reported later through the observers set in onViewCreated.
            presenter!!.sendMailReceipt(edtEmail.text.toString().trim { it <= ' ' }, booking!!.bookId!!, 6)
            dialog?.dismiss()
        }

        // Cancel dismisses the dialog, the clear icon empties the field and disables Send, and
        // each address change is passed through EmailValidityListener.
        btnCancel.onClick(DismissDialogAction(dialog))
        imvClean.onClick(ClearEmailAction(edtEmail, btnSend))
        edtEmail.onEmailChanged(EmailValidityListener(btnSend))
        dialog?.show()
    }

    /**
     * The error is shown only while the fragment is attached to an activity; otherwise it is
     * dropped.
     */
    private fun showSendReceiptError() {
        if (activity != null) {
            showErrorMessage(activity!!, R.string.send_receipt_error, false)
        }
    }

    /**
     * The address emitted by mailSent is inserted into the success text.
     */
    private fun showSendReceiptSuccess(email: String) {
        if (activity != null) {
            val message = getString(R.string.send_receipt_ok, email)
            showMessage(activity!!, message, false)
        }
    }
}
