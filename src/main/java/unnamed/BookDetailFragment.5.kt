package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralvalix.driver.ui.note.NoteActivity
import com.mivitra.mapprovider.map.QUpMap
import com.woma.driver.R
import com.woma.driver.R.id as ViewIds

/**
 * Fragment showing one booking. isOnline becomes true only once the map camera starts, and
 * bindBook reads it to decide on location updates.
 */
class BookDetailFragment : BaseFragment<BooksViewModel>() {

    private var isArrivalMode = false
    private var isOnline = false
    private var countDownTimer: CountDownTimer? = null
    private var listener: DetailListener? = null
    private var isEnabled = true

    companion object {
        /**
         * The arguments go into a Bundle so that Android can rebuild the fragment with them.
         * tripId and recipient may be null, and recipient is stored as a Serializable.
         */
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ): BookDetailFragment {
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

    /**
     * Fills the detail views from a Book. This must run while the view exists, because
     * requireView() throws otherwise.
     */
    private fun bindBook(book: Book) {
        val addiService = book.services
        val bookExtra = mutableListOf<String>()
        if (!addiService.isNullOrEmpty()) {
            val active = addiService.filter { it.active }
            // Every active service must have a non-null name, or this throws.
            bookExtra.addAll(active.map { it.name!! })
        }
        val dotSeparator = ", "
        // Both additional-service views always show the same joined text and are shown or hidden
        // together. For example, ["Wifi", "Child seat"] becomes "Wifi, Child seat".
        if (bookExtra.isNotEmpty()) {
            val additionalTextNew = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditionalNew) as TextView?
            additionalTextNew?.show()
            val additionalText = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional) as TextView?
            additionalText?.show()
            val tvAdditionalNew = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditionalNew) as TextView?
            tvAdditionalNew?.text = TextJoiner.join(bookExtra, dotSeparator)
            val tvAdditional = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional) as TextView?
            tvAdditional?.text = TextJoiner.join(bookExtra, dotSeparator)
        } else {
            val additionalTextNew = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditionalNew) as TextView?
            additionalTextNew?.hide()
            val additionalText = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional) as TextView?
            additionalText?.hide()
        }
        val tvAdditionalNew2 = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditionalNew)
        // The click handlers are attached even when the views are hidden. They pass the unfiltered
        // list, which may be null.
        tvAdditionalNew2.onClick {
            showContacts(addiService, book.currencyISO)
        }
        val tvAdditional2 = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional)
        tvAdditional2.onClick {
            showContacts(addiService, book.currencyISO)
        }
        // Without a trip, the top name, pax and luggage views are hidden. The combined bottom line
        // appears only when both counts are non-null.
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
        // The name is set even when there is no trip. Nothing below shows these views again, so
        // without a trip they stay hidden with their text filled in.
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
        // For superHelper bookings the instructions take over the note view. If instructions are
        // null, the view is left as it was.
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
                    activity?.showMessageDialog(getString(R.string.note), book.note!!)
                }
            }
        }
        // paymentText is used as a string resource id, with 0 meaning no payment tag.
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

        val isPaid = presenter!!.isBookPaid(book.vehicleType)
        // Deliveries and trips use fare. Other bookings use totalWithoutPromo in arrival mode and
        // fare otherwise. A missing fare counts as 0.0, so with no delivery, no trip and no
        // arrival mode, a null fare gives 0.0.
        val required =
            if (book.deliveryInfo != null) book.fare ?: 0.0 else if (book.tripId != null) book.fare
                ?: 0.0 else if (isArrivalMode) book.totalWithoutPromo else book.fare ?: 0.0
        val type = book.typeRate
        // The fare is hidden only when the amount is 0.0, there is no destination and typeRate is
        // exactly 0. A null typeRate keeps it visible.
        val hideFare = required == 0.0 && book.destination == null &&
                type != null && type == 0
        if (book.promoValue.isNullOrEmpty()) {
            val detailTvPromo = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_promo_on_top)
            detailTvPromo.hide()
        } else {
            val detailTvPromo = requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_promo_on_top)
            detailTvPromo.show()
            // For founder-fund bookings the promo tag shows the founder-fund label, and the icon
            // becomes clickable.
            if (book.isFounderFund) {
                requireView().findViewById<AppCompatImageView>(ViewIds.imvDetailFounderFund).show()
                detailTvPromo.text = getString(R.string.founder_fund)
                requireView().findViewById<AppCompatImageView>(ViewIds.imvDetailFounderFund).onClick {
                    // The view intent is sent only when contactName is non-empty.
                    if (!contactName.isNullOrEmpty()) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("com.example.driver.founder:")
                        )
                        startActivity(intent)
                    }
                }
            }
        }
        // Founder-fund bookings always show the fare, regardless of isPaid or hideFare. In the
        // other branch, && binds before ||, so any booking with a trip shows its fare even when
        // hideFare is true.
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
        // fleetId and vehicleType must be non-null. A missing corporateId is sent as an empty
        // string. Observing with viewLifecycleOwner stops the updates once the view is destroyed.
        presenter?.loadFleetVehicles(
            book.fleetId!!,
            book.vehicleType!!,
            book.corporateId ?: ""
        )?.observe(viewLifecycleOwner, Observer {
            it?.let {
                // The destination is editable only for status 4 without extra destinations
                isTracking = it.isEditDestination && book.status == 4 &&
                        book.extraDestination.isNullOrEmpty()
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
        // On a first bind, before the map camera has started, no location updates are requested.
        if (isOnline) {
            requestLocationUpdates()
        }

        // This hides the call button only when there is no assigned trip and VoIP should not show.
        // It never shows the button.
        if (!presenter!!.hasAssignedTrip()) {
            if (!book.isShowVoip(presenter!!.isTracking())) {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.btn_call).hide()
            }
        }
        bindBookDetails(book)
    }

    /**
     * A null detail returns early and leaves any existing rows in place. Otherwise the container
     * is cleared and only rows with validData are added, so empty data leaves it empty.
     */
    private fun showPackageInfo(packageDetail: MenuDetail?) {
        if (packageDetail == null) return
        requireView().findViewById<LinearLayout>(ViewIds.viewPackageInfo).removeAllViews()

        packageDetail.data?.forEach { data ->
            if (data.validData) {
                val row = ModifierRowFactory.create(data, activity!!)
                requireView().findViewById<LinearLayout>(ViewIds.viewPackageInfo)
                    .addView(row.view)
            }
        }
    }

    fun loadMap() {
        requestLocation { location ->
            val detailedLatLng = location?.let { LatLng(it.latitude, it.longitude) }
            // The location callback can arrive after the fragment is detached. requireView() would
            // then throw, so the map is set up only while the fragment is added.
            if (!isAdded) return@requestLocation
            requireView().findViewById<QUpMap>(ViewIds.map)
                .setupMap(childFragmentManager, presenter!!.isSignatureRequired(), detailedLatLng, object : QUpMap.MapListener {
                    override fun onCameraStart() {
                        // Later bindBook calls will now request location updates.
                        isOnline = true
                        prepareDialog()
                    }

                    override fun onMarkerClick() {
                        requireView().findViewById<FloatingActionButton>(ViewIds.btn_location).show()
                    }
                })
        }
    }
}
