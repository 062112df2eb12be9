package unnamed

import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.woma.driver.R
import kotlinx.android.synthetic.main.frm_book_detail.*

class BookDetailFragment : BaseFragment<BookDetailPresenter>() {

    private var dropNumber: Int = -1
    private var countDownTimer: CountDownTimer? = null
    private var passengerPhone: String? = null
    private var exDestinationMarker: MapMarker<Any>? = null
    private var recipient: ShipmentOrder.Stop? = null
    private lateinit var bookId: String

    private var isCancelled = false

    private var isArrivalMode = false

    // Cleared once the guide dialog has been shown; it is never set back to true in this code.
    private var isEnabled = true

    // Binds the booking to the detail screen: addresses, delivery stops, payment text and buttons
    fun renderBook(book: Book) {
        bindBook(book)

        // bookId is lateinit, so it must be assigned before this read or the read throws.
        tv_book_id.text = bookId
        // Both pickup and presenter must be non-null here; the `!!` throws otherwise.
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

        book.deliveryInfo?.apply {
            ViewUtils.hide(tvDestination)

            when (book.status) {
                3, 17 -> {
                    // For shop-for-you orders without cash on pickup, the first merchant is the
                    // contact. With no merchants, the name and address are set to null.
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
                    // The local name shadows the field, so the field is reached through
                    // this@BookDetailFragment. The stop is matched only by its order against the
                    // fragment's recipient.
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

        if (isDirectBook(book)) {
            tvPickUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_pick, 0, 0, 0)
            tvDestination.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0)
            tvExDestination.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0)

            updateBalanceNote(book)
        }

        when (book.status) {
            0, 17, 3 -> {
                // A null or empty pickUpTime selects the ride-now rule; any value selects the
                // reservation rule.
                val hideDestination = if (book.pickUpTime.isNullOrEmpty()) {
                    presenter!!.isDestinationHiddenForNow(book.vehicleType)
                } else {
                    presenter!!.isDestinationHiddenForReservation(book.vehicleType)
                }
                if (hideDestination) {
                    ViewUtils.hide(llDestination)
                    ViewUtils.hide(llExDestination)
                } else {
                    // Only the main destination row is shown; llExDestination keeps whatever
                    // visibility it already had.
                    ViewUtils.show(llDestination)
                }

                if (presenter!!.isPaymentMethodHidden()) {
                    ViewUtils.hide(tvPaymentMethodOnTop)
                }

                // For direct books, the call button appears if calling the passenger is allowed,
                // or else only when VoIP applies. This branch never hides the button.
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
                // Tracking is reset here; the sub-branches below may switch it back on.
                setTracking(false)

                if (book.status == 17) {
                    updateSosVisibility()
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
                                    setTracking(true)
                                    setNoShowLabel()
                                }
                            } else {
                                if (book.tripId.isNullOrEmpty()) {
                                    tv_time?.let { ViewUtils.show(it) }
                                } else {
                                    setTracking(true)
                                    setNoShowLabel()
                                }
                                // The countdown starts whether or not a trip id is present.
                                startCountdown(book)
                            }
                        }
                    }
                    // Deliveries replace the no-show flow: the icon is hidden again and the button
                    // text depends on cashOnPickUp.
                    if (book.deliveryInfo != null) {
                        if (book.deliveryInfo?.cashOnPickUp == true) {
                            btn_arrived.setText(R.string.collect_cash)
                        } else {
                            btn_arrived.setText(R.string.collect_goods)
                        }
                        ViewUtils.hide(imv_no_show)
                        setTracking(true, true)
                    }
                } else if (book.isArriving) {
                    val noShowConfig = presenter!!.noShowConfig()
                    setTracking(noShowConfig != null && noShowConfig.isActive)
                    setNoShowLabel()
                } else {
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
                        setTracking(true)
                    }
                    // guide is shown only once
                    if (book.superHelper && isEnabled) {
                        isEnabled = false
                        showGuideDialog(book.vehicleType ?: "")
                    }
                }

                if (!book.tripId.isNullOrEmpty()) {
                    updateSosVisibility()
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
                // paymentText is a string resource id, and 0 means there is no label, so the tag
                // is hidden.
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

                updateSosVisibility()
                btn_arrived.setText(R.string.drop_off)
                val list = ContextCompat.getColorStateList(context!!, R.color.red_drop)
                ViewCompat.setBackgroundTintList(btn_arrived, list)
                ViewUtils.hide(tvPickUp)

                if (book.superHelper) {
                    ViewUtils.show(btn_call)
                    ViewUtils.show(viewLine)
                    // The comparison is case-sensitive because ignoreCase is false.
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
                setTracking(false)

                val extraDestination = book.extraDestination
                if (extraDestination != null && extraDestination.isNotEmpty()) {
                    ViewUtils.show(tvDropNumber)
                    // Once the first extra stop is dropped, the second drop is current: its row
                    // and map marker are removed.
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

                // Any pickup countdown stops once the trip is in drop-off.
                countDownTimer?.cancel()

                // For non-direct books, this overwrites the drop number set above with the
                // fragment's dropNumber.
                if (!isDirectBook(book)) {
                    ViewUtils.show(tvDropNumber)
                    tvDropNumber.text = dropNumber.toString()
                    ViewUtils.hide(tvPickUp)
                }
            }
            5, 6 -> {
                ViewUtils.show(llDestination)
                openBooksActivity(bookId)
                updateSosVisibility()
            }
            14 -> {
                updateSosVisibility()
                // The drop number is shown only when there is more than one recipient. A missing
                // recipient list counts as 0.
                val size = book.deliveryInfo?.recipients?.size ?: 0
                if (size > 1) {
                    ViewUtils.show(tvDropNumber)
                    tvDropNumber.text = dropNumber.toString()
                }
                val stop = book.deliveryInfo?.recipients?.firstOrNull {
                    it.order == recipient?.order
                }
                val statusInt = stop?.statusInt
                // The matched stop's own status drives the button: 3 means heading to the stop, 17
                // means arrived and ready to deliver.
                if (statusInt == 3) {
                    ViewUtils.show(imv_navigation)
                    btn_arrived.setText(R.string.arrived_waiting)
                } else if (statusInt == 17) {
                    val list = ContextCompat.getColorStateList(context!!, R.color.red_drop)
                    ViewCompat.setBackgroundTintList(btn_arrived, list)
                    setTracking(true, true)
                    btn_arrived.setText(R.string.deliver)
                }
            }
            15 -> {
                updateSosVisibility()
                setTracking(true, true)
                btn_arrived.setText(R.string.collect_goods)
                if (!book.isReservation) {
                    val deliveryInfo = book.deliveryInfo
                    if (deliveryInfo != null && !deliveryInfo.cashOnPickUp) {
                        showFaceMaskWarning()
                    }
                }
            }
        }

        // This runs after the status switch, so a set recipient hides cancel and the address panel
        // in every status.
        if (recipient != null) {
            ViewUtils.hide(btn_cancel)

            ViewUtils.hide(cst_other)
            ViewUtils.hide(viewAddressInfo)

            val status = book.status
            // In statuses 3 and 17 the booking total is shown, otherwise the fare for this
            // recipient's stop. If the result is null, the fare label is left unchanged.
            val fare = if (status != 3 && status != 17) getFareForRecipient(book, recipient?.order) else getTotalFareText(book)
            fare?.apply {
                ViewUtils.show(tv_eta_fare_on_top)
                tv_eta_fare_on_top.text = this
            }

            // recipient is a mutable property and cannot be smart-cast, so it is checked again
            // before `!!`.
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

        // The cancelled notice is raised after the screen is fully bound.
        if (book.canceled == 1) {
            activity?.run { ViewUtils.showCancelled(this) }
        }
    }

}
