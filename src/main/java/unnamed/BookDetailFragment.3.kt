package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralvalix.driver.ui.note.NoteActivity
import com.woma.driver.R
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import android.location.Location

class BookDetailFragment :
    BaseFragment<BooksViewModel>() {
    private var recipient: ShipmentOrder.Stop? = null
    private var isArrivalMode = false
    private var countDownTimer: CountDownTimer? = null
    private lateinit var bookId: String
    private var tripId: String = ""
    private var isEnabled = true
    private val items: MutableList<EmergencyContact> = mutableListOf()

    fun bindBookDetails(book: Book) {
        // bookId is lateinit, so it must be assigned before this runs or the read throws
        // UninitializedPropertyAccessException.
        requireView().findViewById<TextView>(R.id.tvBookId).text =
            String.format("#%s", bookId)


        requireView().findViewById<TextView>(R.id.tv_vehicle_type).text = book.vehicleType
        val paxName =
            if (book.psgName.isNullOrEmpty()) getString(R.string.no_name) else book.psgName
        val tvPaxName = requireView().findViewById<TextView>(R.id.tvPaxName)
        tvPaxName.text = paxName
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
            // With a type label and a flight, the text reads "<type label> - <flight>"; with no
            // flight it is the label alone.
            if (flightWithTerminal.isNullOrEmpty()) tvFlight.text = getString(strType) else tvFlight.text =
                String.format(
                    "%s - %s",
                    getString(strType),
                    flightWithTerminal
                )
        } else {
            // With no type label and no flight info, the flight row is hidden instead of being
            // left empty.
            if (flightWithTerminal.isNullOrEmpty()) tvFlight.hide() else tvFlight.text =
                flightWithTerminal
        }

        tvFlight.setCompoundDrawablesRelativeWithIntrinsicBounds(
            context?.drawableOf(R.drawable.ic_flight_info),
            null,
            if (!book.ident.isNullOrEmpty()) context?.drawableOf(R.drawable.ic_detail) else null,
            null
        )

        onClick(tvFlight) {
            if (!book.ident.isNullOrEmpty()) {
                // The flight details lookup and dialog only happen when the booking has an ident;
                // otherwise tapping the row does nothing.
                presenter?.loadBookDetails(book.ident, book.departureTime, book.faFlightID)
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

            pickupDate.timeInMillis = DateTimeUtils.parse(book.pickUpTime!!).time
            val timeStr =
                DateTimeUtils.format(book.pickUpTime!!, book.pickup!!.timezone, presenter!!.isTripActive)
            // Adding 1 to DAY_OF_MONTH lets Calendar roll the date over, so on the 31st of January
            // bookingTime becomes February 1 and nTomorrow is 1.
            val nCurrentDay = bookingTime[Calendar.DAY_OF_MONTH]
            bookingTime[Calendar.DAY_OF_MONTH] = nCurrentDay + 1
            val nTomorrow = bookingTime[Calendar.DAY_OF_MONTH]
            val tvTime = requireView().findViewById<TextView>(R.id.tvTime)
            // The "today" check compares only the day of the month. The "tomorrow" check also
            // compares months, against bookingTime after the rollover, so a pickup on February 1
            // counts as tomorrow.
            if (nCurrentDay == pickupDate[Calendar.DAY_OF_MONTH])
                tvTime.text = getString(R.string.pick_up_today, timeStr)
            else if (nTomorrow == pickupDate[Calendar.DAY_OF_MONTH] &&
                bookingTime[Calendar.MONTH] == pickupDate[Calendar.MONTH]
            ) {
                tvTime.text = getString(R.string.pick_up_tomorrow, timeStr)
            } else tvTime.text = timeStr
        }

        //type rate
        val sTypeRate =
                when {
                    // Package and round-trip rates take precedence over the airport direction in
                    // typeMode.
                    book.typeRate == 2 -> book.packageRateName
                    book.typeRate == 3 -> getString(R.string.round_trip)
                    book.typeMode == 1 -> getString(R.string.from_airport)
                    book.typeMode == 2 -> getString(R.string.to_airport)
                    else -> {
                        // The row is hidden here, and the empty string is still assigned below.
                        requireView().findViewById<TextView>(R.id.tv_type_rate).hide()
                        ""
                    }
                }
        requireView().findViewById<TextView>(R.id.tv_type_rate).text = sTypeRate

        //note
        if(book.superHelper){
            // For superHelper bookings with no instructions, the note view is left as it is.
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
                        it.showNoteDialog(
                            getString(R.string.note),
                            book.note!!
                        )
                    }
                }
            }
        }

        // The combined person/luggage row is hidden only when both counts are null; otherwise each
        // count hides on its own.
        if (book.paxNumber == null && book.luggageNumber == null) requireView().findViewById<View>(R.id.viewPersonLuggage).hide()
        val tvPerson = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvPerson)
        if (book.paxNumber == null) tvPerson!!.hide() else tvPerson!!.text =
            book.paxNumber.toString()
        val tvLuggage = requireView().findViewById<com.mivitra.lib.ui.TextView>(R.id.tvLuggage)
        if (book.luggageNumber == null) tvLuggage!!.hide() else tvLuggage!!.text =
            book.luggageNumber.toString()

        //pick up
        val pick: Location = book.pickup!!
        val schemeDistances = presenter!!.pendingCount3

        val tvPickup = requireView().findViewById<TextView>(R.id.tvPickup)
        val tvPickupSub = requireView().findViewById<TextView>(R.id.tvPickupSub)

        if (pick.addressDetails != null) {
            // schemeDistances is passed to every shortAddress/subAddress call so pickup and
            // destinations are formatted the same way.
            tvPickup.text = pick.shortAddress(schemeDistances)
            tvPickupSub.text = pick.subAddress(schemeDistances)
        } else {
            tvPickupSub.hide()
            tvPickup.text = pick.address
        }

        if (!book.tripId.isNullOrEmpty()) {
            val tvPick = requireView().findViewById<TextView>(R.id.imvPick)
            tvPick.background = activity?.drawableOf(
                R.drawable.circle_pickup
            )
            // The orders are zero-based, so order 0 shows as "1". When tripId is set, both orders
            // must be non-null or the !! throws.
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
                // With an extra destination the main destination is always labelled "2", replacing
                // the dropOffOrder-based label set above.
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

        // The fare counts as hidden when the price is 0.0 and there is no destination. It also
        // counts as hidden when the destination formats to empty and typeRate is 0 or null.
        val isHideFare =
            if (price == 0.0 && book.destination == null) true else {
                (book.destination?.let { formatAddress(it) }.isNullOrEmpty()
                        && (book.typeRate ?: 0) == 0)
            }

        val fare = requireView().findViewById<TextView>(R.id.tvFare)
        // Founder-fund bookings always show book.fare, whatever isShowFare or isHideFare say.
        if (isFounderFund) {
            fare!!.text =
                MoneyFormatter.format( book.currencyISO, book.fare ?: 0.0)
            fare.show()
        } else {
            // A booking that belongs to a trip always shows its fare.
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
        // A paymentText of 0 is treated as "no payment label". Delivery mode hides the label
        // altogether.
        if (presenter!!.isDeliveryEnabled || book.paymentText == 0)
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
            // Without founder fund, the promo view keeps whatever text the layout already has.
            if (isFounderFund) tvPromoCode!!.text = getString(R.string.founder_fund)
        }

        // The whole payment block collapses only when the fare, payment method and promo views are
        // all GONE.
        if (fare.visibility == View.GONE && tvPaymentMethod.visibility == View.GONE
            && tvPromoCode.visibility == View.GONE
        ) {
            requireView().findViewById<ConstraintLayout>(R.id.viewPaymentInfo)
                .hide()
        }


        //avatar
        if (!book.psgAvatar.isNullOrEmpty()) {
            // The avatar URL is fleetName with psgAvatar appended.
            ImageLoader.with(activity).load(presenter!!.fleetName + book.psgAvatar).asBitmap().into(
                object : BitmapTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        transition: ImageTransition<in Bitmap?>?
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

        if(book.deliveryInfo != null) {
            requireView().findViewById<LinearLayout>(R.id.ll_info_personal).show()
            // Cash on delivery and cash on pickup can both be true. The pickup block runs second,
            // so its amount, colour, tag and payment load win.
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

                // The menu id comes from the first recipient and may be null when there are no
                // recipients.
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

                // The menu id comes from the first merchant.
                loadPayment(
                    book.deliveryInfo?.merchants?.firstOrNull()?.menuData?.menuId,
                    book.currencyISO
                )
            }
            requireView().findViewById<ConstraintLayout>(R.id.viewPaxInfo).hide()


            // Statuses 3 and 17 show the booking total. Other statuses show the fare for this
            // fragment's recipient stop. A null result leaves the fare view as set above.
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

    companion object Factory {
        /**
         * tripId may be null. Recipient is stored with putSerializable, so ShipmentOrder.Stop must
         * be Serializable.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: ShipmentOrder.Stop?): BookDetailFragment {
            val fragment = BookDetailFragment()
            fragment.arguments = Bundle().apply {
                putString("bookId", bookId)
                putString("tripId", tripId)
                putInt("position", position)
                putSerializable("recipient", recipient)
            }
            return fragment
        }
    }
}
