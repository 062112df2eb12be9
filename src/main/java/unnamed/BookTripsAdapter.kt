/*
 * Turns a list of Booking2 items into RecyclerView trip rows grouped under date headers.
 * getHeaderId gives each row a group id, and createHeaderViewHolder and bindHolder build and fill
 * the header for a group. onCreateViewHolder and onBindViewHolder build the rows and hand the
 * binding to BookViewHolder.bindBook. Headers check the fragment's custom-date state to decide
 * whether to add a Today or Tomorrow label. Rows read authorization, zone, online mode and pending
 * count from the MainViewModel. Every read casts the stored item to Booking2, so the list must
 * hold only Booking2 objects.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.woma.driver.R
import kotlinx.android.synthetic.main.market_place_item.view.*
import kotlinx.android.synthetic.main.view_header.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Calendar
import java.util.concurrent.TimeUnit

class BookTripsAdapter(
        private val presenter: MainViewModel,
        private val fragment: NearbyTripsFragment,
        private val onItemClick: (Booking2) -> Unit) : BaseBookAdapter<RecyclerView.ViewHolder>(), AdapterDelegate<RecyclerView.ViewHolder> {

    companion object {
        /**
         * Counts new-tips items across the whole list, not per header, and that count becomes the
         * number in the new-trips header title.
         */
        private fun BookTripsAdapter.newTipsCount() = items().count { (it as Booking2).isNewTips }
    }

    public override fun createHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_header, parent, false)
        return HeaderViewHolder(view)
    }

    /**
     * Mirrors itemCount, so the header logic and the row binding work from the same size.
     */
    public override fun getCount(): Int = itemCount

    public override fun getHeaderId(position: Int): Long {
        // A position of -1 returns -1 without reading any item. Otherwise a booking with a null
        // pickUpTime is dated to the current UTC time, so it falls under the header for the
        // current date.
        return if (position == -1) -1 else {
            val book = getItem(position) as Booking2
            // New-tips items share one fixed header id; others are grouped by formatted pickup date
            val date = if (book.isNewTips) {
                1367112494
            } else DateTimeUtils.formatDate(book.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()).hashCode()
            date.toLong()
        }
    }

    public override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                // The header is filled from the booking at the given position, so its title and
                // label come from that booking's pickup time.
                val book = items()[position] as Booking2
                fun HeaderViewHolder.bindHeader() {
                    // This uses the same null fallback as getHeaderId, so the header text matches
                    // the group it was keyed by.
                    val date = book.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()
                    with(itemView) {
                        // The new-tips header shows the count of every new-tips item in the list,
                        // while other headers show the formatted pickup date.
                        val formatDate = if (book.isNewTips) context.getString(R.string.new_trips, newTipsCount().toString()) else DateTimeUtils.formatDate(date)
                        title_text.text = formatDate

                        fun handleHeaderDate() {
                            when {
                                // The Today or Tomorrow label is considered only while the
                                // fragment's custom date is checked. In every other case it is
                                // hidden.
                                fragment.isCustomDateChecked() -> {
                                    val todayCal = Calendar.getInstance()
                                    val bookCal = Calendar.getInstance()
                                    bookCal.timeInMillis = DateTimeUtils.parseDate(date).time
                                    val day = todayCal.get(Calendar.DAY_OF_MONTH)
                                    // sameMonthYear must be computed before todayCal is moved
                                    // forward below, because it compares against today's month and
                                    // year.
                                    val sameMonthYear = todayCal.get(Calendar.MONTH) == bookCal.get(Calendar.MONTH) &&
                                            todayCal.get(Calendar.YEAR) == bookCal.get(Calendar.YEAR)
                                    title_text_date.visibility()
                                    // Setting the day past the month's end rolls the calendar
                                    // over. For example, 31 Jan becomes 1 Feb, so tomorrowDay is
                                    // 1. That is why the Tomorrow branch re-reads MONTH and YEAR
                                    // from the moved todayCal instead of reusing sameMonthYear.
                                    todayCal.set(Calendar.DAY_OF_MONTH, day + 1)
                                    val tomorrowDay = todayCal.get(Calendar.DAY_OF_MONTH)
                                    when {
                                        day == bookCal.get(Calendar.DAY_OF_MONTH) && sameMonthYear -> title_text_date.text = context.getString(R.string.today)
                                        tomorrowDay == bookCal.get(Calendar.DAY_OF_MONTH) &&
                                                todayCal.get(Calendar.MONTH) == bookCal.get(Calendar.MONTH) &&
                                                todayCal.get(Calendar.YEAR) == bookCal.get(Calendar.YEAR) -> title_text_date.text = context.getString(R.string.tomorrow)
                                        else -> title_text_date.hide()
                                    }
                                }
                                else -> title_text_date.hide()
                            }
                        }
                        handleHeaderDate()
                    }
                }
                holder.bindHeader()
            }
        }
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on onCreateViewHolder being the only source of row holders.
        val bookHolder = holder as BookViewHolder
        val book = items()[position] as Booking2
        bookHolder.bindBook(book = book, presenter = presenter, onItemClick = onItemClick)
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.market_place_item, parent, false)
        return BookViewHolder(view = view)
    }

    /**
     * This holder is nested rather than inner, so it holds no adapter reference and takes the
     * presenter and click callback on each bind.
     */
    class BookViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindBook(book: Booking2, presenter: MainViewModel, onItemClick: (Booking2) -> Unit) {
            with(view) {
                if (book.isHighLight) {
                    // The highlight flag is reset through runAction in a newly launched
                    // main-dispatcher coroutine, so a later bind of the same booking sees
                    // isHighLight as false.
                    CoroutineScope(Dispatchers.Main).launch {
                        runAction { book.isHighLight = false }
                    }
                }
                fun bindupTime() {
                    // A missing or empty pickup time is treated as an immediate trip: it shows the
                    // Now text in yellow on the now background.
                    if (book.pickUpTime.isNullOrEmpty()) {
                        tvTime.text = context.getString(R.string.now)
                        tvTime.setTextColor(ContextCompat.getColor(context, R.color.yellow_time))
                        viewNow.setBackground(context.getBackgroundDrawable(R.drawable.view_nearby_now))
                    } else {
                        // The offset is measured against the device clock, so a skewed clock
                        // shifts the labels below.
                        val inMillis = DateTimeUtils.parseDate(book.pickUpTime!!).time - System.currentTimeMillis() //in milliseconds
                        if (inMillis > 0) {
                            viewNow.setBackground(context.getBackgroundDrawable(R.drawable.view_nearby_invisible))
                            val timeCount = TimeUnit.MILLISECONDS.toMinutes(inMillis)
                            // toMinutes truncates, so 59 min 59 s shows "in 59 min" in red. At 90
                            // minutes ahead the full date-time is shown in blue, formatted with
                            // the online mode and the pickup's timezone.
                            if (timeCount < 60) {
                                tvTime.text = context.getString(R.string.in_count_min, timeCount.toString())
                                tvTime.setTextColor(ContextCompat.getColor(context, R.color.red_drop))
                            } else {
                                tvTime.text = DateTimeUtils.formatDateTime(book.pickUpTime!!, presenter.isOnlineMode(), book.pickup?.timezone)
                                tvTime.setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                            }
                        } else {
                            // A pickup time already in the past is shown exactly like a missing
                            // one.
                            tvTime.text = context.getString(R.string.now)
                            tvTime.setTextColor(ContextCompat.getColor(context, R.color.yellow_time))
                            viewNow.setBackground(context.getBackgroundDrawable(R.drawable.view_nearby_now))
                        }
                    }
                }
                bindupTime()
                // The pending count is read once per bind and only feeds the pickup address
                // shortening.
                val pendingCount = presenter.getPendingCount2()
                fun bindAddress() {
                    if (book.pickup != null) {
                        tvPickup.text = book.pickup!!.shortAddress(pendingCount)
                    } else {
                        tvPickup.text = ""
                    }
                }
                bindAddress()

                fun handleCostPrice() {
                    // Authorized drivers see totalWithoutPromo and others see fare, with null
                    // falling back to 0.0.
                    val price = if (presenter.isAuthorized()) book.totalWithoutPromo ?: 0.0 else book.fare ?: 0.0
                    // Founder-fund bookings always show the fare, whatever the authorization
                    // state.
                    if (book.isFounderFund) {
                        tvTotal.show()
                        tvTotal.text = CurrencyUtils.formatCurrency2(book.currencyISO, book.fare ?: 0.0)
                    } else if (book.deliveryInfo != null) {
                        tvTotal.show()
                        tvTotal.text = CurrencyUtils.formatCurrency2(book.currencyISO, price)
                    } else {
                        val isAllowedZone = presenter.isAllowedZone(book.vehicleType)
                        // Example: destination null, fare 12.0 and typeRate 0 skip the first case.
                        // In the second, the null destination makes the address check true and
                        // typeRate is 0, so isZero is true and the price is hidden.
                        val isZero = when {
                            book.fare == 0.0 && book.destination == null -> true
                            else -> book.destination?.formatAddress().isNullOrEmpty() && (book.typeRate ?: 0) == 0
                        }
                        when {
                            // A price appears only when the vehicle type's zone is allowed and the
                            // trip is not zero-rated.
                            isAllowedZone && !isZero -> {
                                tvTotal.text = CurrencyUtils.formatCurrency2(book.currencyISO, price)
                                tvTotal.show()
                            }
                            else -> tvTotal.hide()
                        }
                    }
                }
                handleCostPrice()
                fun bindDeliveryType() {
                    // Only "delivery" and "shopForYou" get the delivery icon. Any other job type,
                    // including null, gets the transport icon with the tag hidden.
                    when (book.jobType) {
                        "delivery", "shopForYou" -> {
                            imv_job_type.setImageResource(R.drawable.ic_type_delivery)
                            when {
                                // Cash on delivery is checked before cash on pick-up, so if both
                                // flags are set the COD tag wins.
                                book.deliveryInfo != null && book.deliveryInfo!!.cashOnDelivery -> {
                                    tv_delivery_type.show()
                                    tv_delivery_type.text = context.getString(R.string.cod)
                                    tv_delivery_type.setBackground(context.getBackgroundDrawable(R.drawable.bg_tag_cod))
                                }
                                book.deliveryInfo != null && book.deliveryInfo!!.cashOnPickUp -> {
                                    tv_delivery_type.show()
                                    tv_delivery_type.text = context.getString(R.string.cop)
                                    tv_delivery_type.setBackground(context.getBackgroundDrawable(R.drawable.bg_tag_cop))
                                }
                                else -> tv_delivery_type.hide()
                            }
                        }
                        else -> {
                            tv_delivery_type.hide()
                            imv_job_type.setImageResource(R.drawable.ic_type_transport)
                        }
                    }
                }
                bindDeliveryType()
                // Bookings with status 0 or 1 are not clickable
                setOnClick { if (book.status != 0 && book.status != 1) onItemClick(book) }
            }
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
