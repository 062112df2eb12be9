/*
 * Binds a mixed list of Booking2 and Trip objects to swipeable rows, grouped under day headers.
 * RecyclerView calls onBindViewHolder, which sends each item to bindBook or bindTrip; those fill
 * labels, the fare and a countdown to pickup or start time. Day headers are grouped by getHeaderId
 * and drawn by HeaderViewHolder.bindModel, and both fall back to the current time the same way.
 * The countdown labels depend on the clock, so startRefreshTimer redraws the list every minute
 * until stopRefreshTimer disposes the subscription. Taps and swipe-to-cancel go out through the
 * two callbacks, each paired with true for a trip and false for a booking.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.woma.driver.R
import kotlinx.android.synthetic.main.my_trip_swipe_item.view.*
import kotlinx.android.synthetic.main.view_header.view.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Calendar
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The presenter is passed to every row bind and supplies authorization, zone, online-mode and
 * booking lookups.
 */
class BookTripAdapter(
    val presenter: MainViewModel,
    onClick: (Pair<Any, Boolean>) -> Unit,
    onCancel: (Pair<Any, Boolean>) -> Unit,
) : BaseBookAdapter<BookTripAdapter.ItemViewHolder>(), AdapterDelegate<RecyclerView.ViewHolder> {
    /** A row was tapped: (booking or trip, true for a trip). */
    val onItemClick = onClick

    /** A row's swipe action asks to cancel it: (booking or trip, true for a trip). */
    val onDeleteClick = onCancel
    /**
     * Holds the one-minute redraw subscription started by startRefreshTimer, so it can be disposed
     * later.
     */
    var refreshDisposable: Disposable? = null
    /**
     * Position whose row gets the highlighted background; -1 means no row is highlighted.
     */
    private var activeIndex = -1
    /**
     * Only HeaderViewHolder instances are bound here, from items[position]; any other holder type
     * is left as it is.
     */
    override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                val model = items[position]
                holder.bindModel(model)
            }
            else -> {}
        }
    }

    override fun getCount(): Int {
        return itemCount
    }

    /**
     * Rows whose dates format to the same string get the same id and so share a header. A null
     * pickup or start time falls back to the current UTC time, the same fallback
     * HeaderViewHolder.bindModel uses, so the id and the header text agree.
     */
    override fun getHeaderId(position: Int): Long {
        return when (position) {
            -1 -> -1
            else -> {
                when (val model = getItem(position)) {
                    is Booking2 -> DateUtils.DateFormatter.formatDate(model.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()).hashCode().toLong()
                    is Trip -> DateUtils.DateFormatter.formatDate(model.startTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()).hashCode().toLong()
                    else -> DateUtils.DateFormatter.formatDate(DateTime.now(DateTimeZone.UTC).toDate().toString()).hashCode().toLong()
                }
            }
        }
    }

    /**
     * Items that are neither Booking2 nor Trip are not bound, so their views keep whatever a
     * previous bind left.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        when (val book = items[position]) {
            is Booking2 -> {
                holder.bindBook(book, activeIndex, presenter, onItemClick, onDeleteClick, position)
            }
            is Trip -> {
                holder.bindTrip(book, activeIndex, presenter, onItemClick, onDeleteClick, position)
            }
        }
    }

    override fun createHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.my_trip_swipe_item, parent, false))
    }

    /**
     * Only stores the index and does not notify, so the highlight changes on the next bind of the
     * affected rows.
     */
    fun setActiveIndex(activeIndex: Int) {
        this.activeIndex = activeIndex
    }

    /**
     * Holders are recycled between bookings and trips, so each bind method first resets the views
     * the other one may have changed.
     */
    class ItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bindBook(book: Booking2,
                     activeIndex: Int,
                     presenter: MainViewModel,
                     onItemClick: (Pair<Any, Boolean>) -> Unit,
                     onDeleteClick: (Pair<Any, Boolean>) -> Unit,
                     position: Int) = with(itemView) {
            // Trip binds show tvSeat and may show tvTripStatus, so a booking row hides them again.
            tvSeat.hide()
            tvTripStatus.hide()
            tv_item_value.hide()
            tv_delivery_type.hide()
            tvPickUpTime.text = ""
            // The highlighted background is used only when an active index is set and it equals
            // this position.
            if (activeIndex != -1 && activeIndex == position) {
                viewTrip.setBackgroundResource(R.drawable.bg_item_my_trips_first)
            } else {
                viewTrip.setBackgroundResource(R.drawable.bg_item_my_trips)
            }
            // A booking with deliveryInfo is a delivery (shop-for-you or plain delivery), and one
            // without it is a city ride.
            if (book.deliveryInfo != null) {
                if (book.deliveryInfo?.isShopForYou == true) {
                    tv_service_type.text = context.getString(R.string.shop_for_you)
                } else {
                    tv_service_type.text = context.getString(R.string.book_delivery)
                }
                // Cash on delivery takes precedence over cash on pickup. Only COD also shows the
                // item value line, with the amount in bold through HTML.
                if (book.deliveryInfo?.cashOnDelivery == true) {
                    val cod = context.getString(R.string.cod)
                    tv_delivery_type.show()
                    tv_delivery_type.text = cod
                    tv_delivery_type.background = loadDrawable(tv_delivery_type.context, R.drawable.bg_tag_cod)
                    val deliveryValue = book.deliveryInfo?.totalAmountCOD
                    tv_item_value.show()
                    tv_item_value.text = HtmlCompat.fromHtml(String.format("%s <b>%s</b>", context.getString(R.string.item_value), deliveryValue), HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else if (book.deliveryInfo?.cashOnPickUp == true) {
                    val cop = context.getString(R.string.cop)
                    tv_delivery_type.show()
                    tv_delivery_type.text = cop
                    tv_delivery_type.background = loadDrawable(tv_delivery_type.context, R.drawable.bg_tag_cop)
                } else {
                    tv_item_value.hide()
                    tv_delivery_type.hide()
                }
            } else {
                tv_item_value.hide()
                tv_delivery_type.hide()
                tv_service_type.text = context.getString(R.string.book_city)
            }
            // The time label stays empty when there is no pickup time, because it was cleared
            // above.
            if (!book.pickUpTime.isNullOrEmpty()) {
                val bookTime = DateUtils.DateFormatter.parseDate(book.pickUpTime!!).time
                // Example: 45.5 minutes remaining gives 2,730,000 ms, which toMinutes truncates to
                // 45, so the row reads "in 45 min" in red. With 60 minutes or more, the formatted
                // clock time is shown in blue.
                val remainingTime = bookTime - System.currentTimeMillis()
                if (remainingTime > 0) {
                    val time = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
                    if (time < 60) {
                        tvPickUpTime.text = context.getString(R.string.in_count_min, time.toString())
                        tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.red_drop))
                    } else {
                        tvPickUpTime.text = DateUtils.DateFormatter.formatTime(book.pickUpTime!!, presenter.isOnlineMode())
                        tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                    }
                } else if (remainingTime > -300_000) {
                    tvPickUpTime.text = context.getString(R.string.now)
                    tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.yellow_time))
                } else {
                    tvPickUpTime.text = context.getString(R.string.reservation_time_out)
                    tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.red_drop))
                }
            }
            book.pickup?.apply {
                tvPickUp.text = shortAddress(presenter.getPendingCount2())
            } ?: run {
                tvPickUp.text = ""
            }
            // Fare rule: a founder-fund booking shows fare, an authorized presenter shows
            // totalWithoutPromo, and otherwise fare is shown. A null amount counts as 0.0.
            // Delivery rows always show the fare.
            if (book.deliveryInfo != null) {
                val showETA = if (book.isFounderFund) {
                    book.fare ?: 0.0
                } else {
                    if (presenter.isAuthorized()) {
                        book.totalWithoutPromo ?: 0.0
                    } else {
                        book.fare ?: 0.0
                    }
                }
                tvETAFare.text = CurrencyFormatter.MoneyFormatter.format(book.currencyISO, showETA)
                tvETAFare.show()
            } else {
                // City rides show the fare only if the booking's vehicle type matches the selected
                // zone.
                val isSelectedMatching = presenter.isZoneSelected(book.vehicleType)
                val showETA = if (book.isFounderFund) {
                    book.fare ?: 0.0
                } else {
                    if (presenter.isAuthorized()) {
                        book.totalWithoutPromo ?: 0.0
                    } else {
                        book.fare ?: 0.0
                    }
                }
                val dropOffText = book.destination?.let { AddressFormatter.format(it) }
                val isHiddenDropOff = book.destination == null || dropOffText.isNullOrEmpty()
                // The fare is hidden only when all three hold: the amount is 0.0, there is no
                // drop-off text, and typeRate is null or 0. For example, fare 0.0 with a
                // destination still shows "0".
                val isHiddenETA = showETA == 0.0 && isHiddenDropOff && (book.typeRate ?: 0) == 0
                if (!isSelectedMatching || isHiddenETA) {
                    tvETAFare.hide()
                } else {
                    tvETAFare.text = CurrencyFormatter.MoneyFormatter.format(book.currencyISO, showETA)
                    tvETAFare.show()
                }
            }
            // The right-edge drag reveals the action view. Removing old listeners first stops
            // listeners from earlier binds piling up on a recycled row.
            swipe.showMode = SwipeLayout.ShowMode.PullOut
            swipe.removeAllSwipeListener()
            swipe.addDrag(SwipeLayout.DragEdge.Right, action)
            swipe.addSwipeListener(object : SwipeLayout.SwipeListener {
                override fun onStartOpen(layout: SwipeLayout?) {
                }

                override fun onOpen(layout: SwipeLayout?) {
                }

                override fun onUpdate(layout: SwipeLayout?, left: Int, top: Int) {
                }

                override fun onHandRelease(layout: SwipeLayout?, dx: Float, dy: Float) {
                }

                override fun onStartClose(layout: SwipeLayout?) {
                }

                override fun onClose(layout: SwipeLayout?) {
                }
            })
            // Cancel is offered for every booking, whatever its status.
            action.setOnClick {
                onDeleteClick(Pair(book, false))
            }
            // Bookings with status 0 or 1 ignore taps on both the surface and the root view.
            swipe.surfaceView.setOnClick {
                if (book.status != 0 &&
                    book.status != 1) {
                    onItemClick(Pair(book, false))
                }
            }
            this@ItemViewHolder.rootView.setOnClick {
                if (book.status != 0 &&
                    book.status != 1) {
                    onItemClick(Pair(book, false))
                }
            }
        }

        /**
         * A trip row reuses the booking layout, shows the seat count, and takes its pickup address
         * from the trip's bookings.
         */
        @SuppressLint("NewApi")
        fun bindTrip(trip: Trip,
                     activeIndex: Int,
                     presenter: MainViewModel,
                     onItemClick: (Pair<Any, Boolean>) -> Unit,
                     onDeleteClick: (Pair<Any, Boolean>) -> Unit,
                     position: Int) = with(itemView) {
            if (activeIndex != -1 && activeIndex == position) {
                viewTrip.setBackgroundResource(R.drawable.bg_item_my_trips_first)
            } else {
                viewTrip.setBackgroundResource(R.drawable.bg_item_my_trips)
            }
            // All trip fields are cleared or hidden first, so a trip without a tripId shows a
            // blank row apart from the background and click handlers.
            tvSeat.show()
            tv_item_value.hide()
            tv_delivery_type.hide()
            tvTripStatus.hide()
            tvPickUp.text = ""
            tvPickUpTime.text = ""
            tvSeat.text = ""
            tv_service_type.text = ""
            tvETAFare.hide()
            if (!trip.tripId.isNullOrEmpty()) {
                val findingBookByTrip = presenter.getBookingsById(trip.tripId!!)
                // Both seat counts must be non-null here. While fewer seats are booked than
                // required, the status tag is shown and the pickup stays blank. Otherwise the
                // pickup comes from the booking with the lowest pickUpOrder.
                if (trip.bookedSeats!! < trip.requiredSeats!!) {
                    tvTripStatus.show()
                } else {
                    tvTripStatus.hide()
                    if (!findingBookByTrip.isNullOrEmpty()) {
                        val sortedBooks = findingBookByTrip.sortedBy { it.pickUpOrder }
                        sortedBooks[0].pickup?.apply {
                            tvPickUp.text = shortAddress(presenter.getPendingCount2())
                        } ?: run {
                            tvPickUp.text = ""
                        }
                    }
                }
                // A fare is shown only when the trip has bookings and an estimated fare above 0.0.
                // An authorized presenter sees totalWithoutPromo instead of fare.
                if (!findingBookByTrip.isNullOrEmpty()) {
                    if ((trip.estimate?.fare ?: 0.0) > 0.0) {
                        tvETAFare.show()
                        val fares = if (presenter.isAuthorized()) trip.estimate?.totalWithoutPromo else trip.estimate?.fare
                        tvETAFare.text = CurrencyFormatter.MoneyFormatter.format(trip.currencyISO, fares ?: 0.0)
                    } else {
                        tvETAFare.hide()
                    }
                } else {
                    tvETAFare.hide()
                }
                // Example: bookedSeats 2 and seats 4 give "2/4"; a null count prints as "null".
                tvSeat.text = String.format("%s/%s", trip.bookedSeats, trip.seats)
                tv_service_type.text = String.format("%s - %s", trip.routeFromZoneName, trip.routeToZoneName)
                if (!trip.startTime.isNullOrEmpty()) {
                    val bookTime = DateUtils.DateFormatter.parseDate(trip.startTime!!).time
                    val remainingTime = bookTime - System.currentTimeMillis()
                    if (remainingTime > 0) {
                        val time = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
                        if (time < 60) {
                            tvPickUpTime.text = context.getString(R.string.in_count_min, time.toString())
                            tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.red_drop))
                        } else {
                            // Preferred and requested trips show a window from pickUpTime to
                            // startTime in the trip's timezone, so pickUpTime must be non-null for
                            // them. Other trips show only the start time.
                            if (trip.tripType.equals("preferred") || trip.tripType.equals("requested")) {
                                val dateFrom =
                                    DateUtils.DateFormatter.formatInZone(trip.pickUpTime!!, presenter.isOnlineMode(), trip.timezone)
                                val dateTo =
                                    DateUtils.DateFormatter.formatInZone(trip.startTime!!, presenter.isOnlineMode(), trip.timezone)
                                tvPickUpTime.text = String.format("%s - %s", dateFrom, dateTo)
                                tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                            } else {
                                tvPickUpTime.text = DateUtils.DateFormatter.formatTime(trip.startTime!!, presenter.isOnlineMode())
                                tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                            }
                        }
                    } else if (remainingTime > -300_000) {
                        tvPickUpTime.text = context.getString(R.string.now)
                        tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.yellow_time))
                    } else {
                        tvPickUpTime.text = context.getString(R.string.reservation_time_out)
                        tvPickUpTime.setTextColor(ContextCompat.getColor(context, R.color.red_drop))
                    }
                }
            }
            // Same swipe setup as bindBook, but trip taps are never filtered by status.
            swipe.showMode = SwipeLayout.ShowMode.PullOut
            swipe.removeAllSwipeListener()
            swipe.addDrag(SwipeLayout.DragEdge.Right, action)
            swipe.addSwipeListener(object : SwipeLayout.SwipeListener {
                override fun onStartOpen(layout: SwipeLayout?) {
                }

                override fun onOpen(layout: SwipeLayout?) {
                }

                override fun onUpdate(layout: SwipeLayout?, left: Int, top: Int) {
                }

                override fun onHandRelease(layout: SwipeLayout?, dx: Float, dy: Float) {
                }

                override fun onStartClose(layout: SwipeLayout?) {
                }

                override fun onClose(layout: SwipeLayout?) {
                }
            })
            action.setOnClick {
                onDeleteClick(Pair(trip, true))
            }
            swipe.surfaceView.setOnClick {
                onItemClick(Pair(trip, true))
            }
            this@ItemViewHolder.rootView.setOnClick {
                onItemClick(Pair(trip, true))
            }
        }
    }

    /**
     * Any running timer is stopped first, so at most one subscription is ever active. An empty
     * list starts nothing. The first tick comes after one minute, and ticks are delivered on the
     * main thread, where notifyDataSetChanged rebinds every row so the countdown text is
     * recomputed against the current time.
     */
    fun startRefreshTimer() {
        stopRefreshTimer()
        if (items.isEmpty()) {
            return
        }
        refreshDisposable =
            Observable.interval(1, 1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    notifyDataSetChanged()
                }, IgnoreErrorConsumer)
    }

    /**
     * The field is not cleared after disposing. A later startRefreshTimer overwrites it.
     */
    fun stopRefreshTimer() {
        refreshDisposable?.let { disposable ->
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    // Errors of the refresh timer are ignored.
    object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    /**
     * Fills the header with the formatted date and, if the date is today or tomorrow, a relative
     * label; any other date hides that label.
     */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindModel(model: Any) {
            // Uses the same fallback to the current UTC time as getHeaderId, so a header for an
            // item without a time reads as today.
            val createdDate = when (model) {
                is Booking2 -> model.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                is Trip -> model.startTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                else -> DateTime.now(DateTimeZone.UTC).toDate().toString()
            }
            itemView.title_text.text = DateUtils.DateFormatter.formatDate(createdDate)
            val currentCalendar = Calendar.getInstance()
            val modelCalendar = Calendar.getInstance()
            modelCalendar.timeInMillis = DateUtils.DateFormatter.parseDate(createdDate).time
            val currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH)
            // This must be computed before currentCalendar is moved forward a day below, because
            // that move can change the month or year.
            val sameMonthYear = currentCalendar.get(Calendar.MONTH) == modelCalendar.get(Calendar.MONTH) &&
                    currentCalendar.get(Calendar.YEAR) == modelCalendar.get(Calendar.YEAR)
            itemView.title_text_date.visibility()
            // Calendar is lenient by default, so the day after the last of a month rolls over. For
            // example, Jan 31 becomes Feb 1, which also moves currentCalendar's month to February.
            currentCalendar.set(Calendar.DAY_OF_MONTH, currentDay + 1)
            val tomorrow = currentCalendar.get(Calendar.DAY_OF_MONTH)
            when {
                currentDay == modelCalendar.get(Calendar.DAY_OF_MONTH) && sameMonthYear -> {
                    itemView.title_text_date.text = itemView.context.getString(R.string.today)
                }
                // These month and year checks read currentCalendar after the roll, so a model
                // dated Feb 1, viewed on Jan 31, matches and is labeled tomorrow.
                tomorrow == modelCalendar.get(Calendar.DAY_OF_MONTH) &&
                        currentCalendar.get(Calendar.MONTH) == modelCalendar.get(Calendar.MONTH) &&
                        currentCalendar.get(Calendar.YEAR) == modelCalendar.get(Calendar.YEAR) -> {
                    itemView.title_text_date.text = itemView.context.getString(R.string.tomorrow)
                }
                else -> itemView.title_text_date.hide()
            }
        }
    }
}
