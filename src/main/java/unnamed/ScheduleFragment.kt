/*
 * Lets a driver pick a day and a departure time for a route, then submit a trip offer. When an
 * injected SearchRequest is present, the view model loads the route, and bindRoute fills the
 * station names, distance and price and builds a single-row calendar of dates starting today.
 * Picking a date looks up that day's departure map and the route schedule for its weekday, then
 * rebuilds the hour grid; picking an hour enables the offer button, whose tap sends the chosen
 * date and time to the view model. Offer results and error codes come back through observed
 * LiveData and are shown as dialogs, and the fields selectedDate, selectedDayOfWeek, selectedTime
 * and selectedPosition carry the selection between these steps.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.mivitra.lib.ui.single_row_calendar.calendar.SingleRowCalendar
import com.woma.driver.R
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import androidx.core.content.ContextCompat.getDrawable as getDrawableCompat
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarAdapter
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarChangeListener
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarItemBinder
import com.mivitra.lib.ui.single_row_calendar.calendar.SelectionValidator

class ScheduleFragment @Inject constructor() : BaseFragment<ScheduleViewModel>() {
    /**
     * Injected request; when it is null, onViewCreated wires nothing and the screen stays unbound.
     * It also supplies routeId and routeNumber for submitOffer.
     */
    @Inject
    @JvmField
    var routeSetting: SearchRequest? = null

    @get:LayoutRes override val layoutResId get(): Int = R.layout.schedule_frag

    /**
     * Taken from the departure station in bindRoute and handed to each new ScheduleHoursAdapter.
     */
    private var timezone: String? = null
    private var timeAdapter: ScheduleHoursAdapter? = null
    private var times: List<DaySchedule.ScheduleItem>? = null
    /**
     * Set on every calendar selection, then passed to the hours adapter and to CalendarActivity as
     * the current date.
     */
    private var selectedDate: Date? = null
    /**
     * Holds a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday; applyRouteTimes
     * subtracts one before matching schedules.
     */
    private var selectedDayOfWeek = 0
    /**
     * Holds the hour string from the adapter callback and is reset to empty on each date change;
     * the offer button is enabled only after that callback sets it.
     */
    private lateinit var selectedTime: String
    /**
     * Index of the selected day in the calendar list, where 0 is today; used to move the selection
     * when a date comes back from CalendarActivity.
     */
    private var selectedPosition = 0
    /**
     * Shared between setupCalendar and collectDates: setupCalendar resets it to now, and
     * collectDates advances it one day per entry, so once the date list is built it points at the
     * last date, not today.
     */
    val calendar: Calendar =
        Calendar.getInstance()

    /**
     * Handles the date picked in CalendarActivity, launched with request code 1 from bindRoute.
     * The position is the day-of-year difference from today; if the picked date lies in the next
     * year, the difference is negative and the length of the current year is added, e.g. today day
     * 360 of 365 and picked day 3 gives 3 - 360 = -357, plus 365 is 8.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            val date = data.getSerializableExtra("selectedDate") as Date
            val c = Calendar.getInstance()
            c.time = date
            val dateOfYear = c[Calendar.DAY_OF_YEAR]
            val today = Calendar.getInstance()
            val currentDate = today[Calendar.DAY_OF_YEAR]
            var position = dateOfYear - currentDate
            // the picked date may fall in the next year
            if (position < 0) position += today.getActualMaximum(Calendar.DAY_OF_YEAR)
            requireView().findViewById<SingleRowCalendar>(R.id.calendar_date)
                .n(selectedPosition)
            requireView().findViewById<SingleRowCalendar>(R.id.calendar_date)
                .r(listOf(position), true)
            requireView().findViewById<SingleRowCalendar>(R.id.calendar_date)
                .scrollToPosition(position)
            selectedPosition = position
        }
    }

    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run { hideKeyboard(this) }
        setHasOptionsMenu(true)
        // Observers are registered before loadRoute so that route, offer-result and offer-error
        // updates all reach this fragment; they are tied to the view lifecycle and stop with the
        // view.
        if (routeSetting != null) {
            // Null route details are ignored; a non-null one drives the whole screen setup through
            // bindRoute.
            presenter!!.routeDetail().observe(viewLifecycleOwner, Observer {
                it?.run { bindRoute(it) }
            })
            presenter!!.offerResult().observe(viewLifecycleOwner, Observer {
                handleOfferResponse(it)
            })
            presenter!!.offerError().observe(viewLifecycleOwner, Observer {
                showRouteError(it)
            })
            presenter!!.loadRoute(routeSetting!!)
            requireView().findViewById<Button>(R.id.btnOffer)
                .onClick {
                    submitOffer()
                }
        }
    }

    /**
     * One shared listener object: each global layout pass of the hours list calls dismissLoading,
     * and setupTimeGrid removes it before adding it, so it is registered at most once on that view
     * tree.
     */
    private object ScheduleLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            dismissLoading()
        }
    }

    /**
     * Acts only on the codes "Success" and "NotEnoughBalanceForAll"; other or null codes show
     * nothing. For the balance code, the success dialog and finish happen only after the user
     * confirms. Separately from the code, a non-null trip is posted on the bus, followed by a
     * TripOfferedEvent.
     */
    private fun handleOfferResponse(ed: TripResponse) {
        ed.code?.run {
            when (this) {
                "Success" -> {
                    showSuccessDialog(activity!!, getString(R.string.offer_success), false)
                    activity!!.finish()
                }
                "NotEnoughBalanceForAll" -> {
                    showConfirmDialog(activity!!, getString(R.string.not_enough_balance_for_all)) {
                        showSuccessDialog(activity!!, getString(R.string.offer_success), false)
                        activity!!.finish()
                    }
                }
            }
        }
        ed.trip?.run {
            this@ScheduleFragment.bus.post(this)
            this@ScheduleFragment.bus.post(TripOfferedEvent())
        }
    }

    /**
     * Maps server error codes to message dialogs; null, empty or unlisted codes show nothing, and
     * the departure date and departure time codes share one message.
     */
    private fun showRouteError(s: String?) {
        if (s.isNullOrEmpty()) return
        when (s) {
            "DepartureDateInvalid" -> showErrorDialog(
                activity!!, getString(R.string.departure_date_time_invalid), false
            )
            "DepartureTimeInvalid" -> showErrorDialog(
                activity!!, getString(R.string.departure_date_time_invalid), false
            )
            "OverLapTrip" -> showErrorDialog(
                activity!!, getString(R.string.over_lap_trip), false
            )
            "LimitPerDay" -> showErrorDialog(
                activity!!, getString(R.string.limit_per_day), false
            )
            "LimitWholeTime" -> showErrorDialog(
                activity!!, getString(R.string.limit_whole_time), false
            )
            "NotEnoughBalanceForRequiredSeats" -> showErrorDialog(
                activity!!, getString(R.string.not_enough_balance_for_required_seats), false
            )
            "RouteNotFound" -> showErrorDialog(
                activity!!, getString(R.string.route_not_found), false
            )
            "CarTypeInvalid" -> showErrorDialog(
                activity!!, getString(R.string.car_type_invalid), false
            )
        }
    }


    /**
     * Appends today plus one date per interval day, so an interval of 6 gives 7 dates. Each entry
     * is a Date read from the shared calendar, which is moved forward one day at a time and left
     * on the last date.
     */
    private fun collectDates(mutableList: MutableList<Date>): MutableList<Date> {
        var cent = calendar.time
        mutableList.add(cent)
        for (i in 0 until presenter!!.intervalDays() as Long) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)  // number of days to add
            cent = calendar.time
            mutableList.add(cent)
        }
        return mutableList
    }

    @SuppressLint("SimpleDateFormat")
    private fun buildDateList(): List<Date> {
        val month = calendar[Calendar.MONTH]
        val date = calendar[Calendar.DATE]
        val dateList = ArrayList<Date>()
        return collectDates(dateList)
    }

    /**
     * Stores the list, notifies the existing adapter, then replaces that adapter through
     * setupTimeGrid with one built on the same list.
     */
    private fun showTimes(list: List<DaySchedule.ScheduleItem>?, map: HashMap<Any, Any>?) {
        times = list
        timeAdapter?.notifyDataSetChanged()
        setupTimeGrid(times!!, map)
    }

    // shows the times of the schedule matching the selected weekday
    private fun applyRouteTimes(xd: RouteDetail, map: HashMap<Any, Any>?) {
        // Route number 1 uses routeOneSetting and any other number uses routeTwoSetting, the same
        // choice bindRoute makes.
        val routeSet = xd.run {
            if (this.routeNumber == 1) {
                this.routeOneSetting
            } else {
                this.routeTwoSetting
            }
        }
        routeSet?.run {
            this.schedules?.run {
                for (ae in this) {
                    // DAY_OF_WEEK minus one, so Sunday gives 0 and Tuesday (3) gives 2, which is
                    // compared with each schedule's dayOfWeek.
                    val check = selectedDayOfWeek - 1
                    // Each non-matching schedule before a match rebuilds the grid empty; the first
                    // match rebuilds it with its times and returns. With no schedules, or no
                    // setting, the grid is left as it was.
                    when (ae.dayOfWeek) {
                        check -> {
                            showTimes(ae.times, map)
                            return
                        }
                        else -> showTimes(emptyList(), map)
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh three-column grid and adapter on each call, passing base price, the
     * show-price flag, timezone, selected date and the day's departure map to
     * ScheduleHoursAdapter.
     */
    private fun setupTimeGrid(list: List<DaySchedule.ScheduleItem>, map: HashMap<Any, Any>?) {
        val gridLayoutManager = GridLayoutManager(
            context, 3
        )
        val itemRecyclerDividerDecoration = DividerItemDecoration(
            activity, RecyclerView.HORIZONTAL
        ).apply {
            setDrawable(getDrawableCompat(activity!!, R.drawable.line_divider_12)!!)
        }
        timeAdapter = ScheduleHoursAdapter(
            presenter!!.basePrice(),
            map,
            list,
            presenter!!.showPrice(),
            timezone,
            selectedDate,
        ) {
            // Tapping an hour stores its string and enables the offer button, which
            // onSelectionChanged disabled.
            selectedTime = it
            requireView().findViewById<Button>(R.id.btnOffer).isEnabled = true
        }
        requireView().findViewById<RecyclerView>(R.id.rvHours).apply {
            adapter = timeAdapter
            layoutManager = gridLayoutManager
            // The divider is added only when the list has none, since this method runs on every
            // date change and would otherwise stack decorations.
            if (itemDecorationCount == 0) this.addItemDecoration(itemRecyclerDividerDecoration)
            requireView().findViewById<RecyclerView>(R.id.rvHours).viewTreeObserver.removeOnGlobalLayoutListener(
                ScheduleLayoutListener
            )
            requireView().findViewById<RecyclerView>(R.id.rvHours).viewTreeObserver.addOnGlobalLayoutListener(
                ScheduleLayoutListener
            )
        }
        // An empty hour list shows the no-trip message in place of the grid.
        if (list.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvNoTrip).show()
        } else {
            requireView().findViewById<TextView>(R.id.tvNoTrip).hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Draws each calendar cell with its day number and day name, and shows a dot when that date
     * has priced departures.
     */
    private class CalendarViewManager(val route: RouteDetail) : CalendarItemBinder {
        override fun bindItem(
            holder: CalendarAdapter.ItemViewHolder, date: Date, position: Int, isSelected: Boolean
        ) {
            holder.itemView.findViewById<TextView>(R.id.tv_date_calendar_item).text = CalendarDateUtils.getDayNumber(
                date
            )
            holder.itemView.findViewById<TextView>(R.id.tv_day_calendar_item).text = CalendarDateUtils.getDayName(
                date
            )
            // Uses the same formatter as the change listener and submitOffer, so a lookup hits
            // only when the departure map's keys are in this format.
            val dayGet = DateUtils.DateFormatter.formatDate(date as Date)
            var totalValueDate = 0.0
            if (!route.departure?.keys.isNullOrEmpty()) {
                val mapsDepartureOfDay = route.departure!![dayGet]
                if (!mapsDepartureOfDay.isNullOrEmpty()) {
                    // Only Double values count; e.g. values 2.0, 3.5 and a string sum to 5.5 and
                    // show the dot, while all zeros or a missing entry hide it.
                    for (multiplePrice in mapsDepartureOfDay.values) {
                        if (multiplePrice is Double) {
                            totalValueDate += multiplePrice
                        }
                    }
                }
            }
            if (totalValueDate > 0) {
                holder.itemView.findViewById<ImageView>(R.id.dot).show()
            } else {
                holder.itemView.findViewById<ImageView>(R.id.dot).hide()
            }
        }

        /**
         * Selected cells use a separate layout from unselected ones.
         */
        override fun getItemLayout(position: Int, date: Date, isSelected: Boolean): Int {
            return if (isSelected) R.layout.selected_calendar_item else R.layout.calendar_item
        }
    }

    /**
     * Accepts every date, so any position in the strip may be selected.
     */
    class CalendarSelectionManager : SelectionValidator {
        override fun canSelect(position: Int, date: Date): Boolean {
            return true
        }
    }

    /**
     * Resets the shared calendar to now and sets selectedDayOfWeek from today before building the
     * date list, then attaches the binder, change listener and validator and marks index 0, today,
     * as selected.
     */
    private fun setupCalendar(route: RouteDetail) {
        calendar.time = Date()
        val currentMonth = calendar[Calendar.MONTH]
        val currentYear = calendar[Calendar.DATE]

        selectedDayOfWeek = calendar[Calendar.DAY_OF_WEEK]

        val myCalendarViewManager = CalendarViewManager(route)

        val myCalendarChangesObserver: CalendarChangeListener = object : CalendarChangeListener {
            override fun onSelectionChanged(
                isSelected: Boolean, position: Int, date: Date
            ) {
                // A new date clears the chosen hour and disables the offer button until an hour on
                // this date is tapped.
                selectedTime = ""
                selectedDate = date
                requireView().findViewById<Button>(R.id.btnOffer).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvMonth).text = CalendarDateUtils.getMonthName(date)
                requireView().findViewById<TextView>(R.id.tvYear).text = CalendarDateUtils.getYear(date)
                val key = DateUtils.DateFormatter.formatDate(selectedDate as Date)
                val mapsDepartureOfDay = route.departure?.get(key)
                // A local Calendar shadows the shared field, so reading the weekday does not move
                // the date list's calendar.
                val calendar = Calendar.getInstance()
                calendar.time = date
                selectedDayOfWeek = calendar[Calendar.DAY_OF_WEEK]
                // Passes that day's departure map, possibly null, along with the route.
                applyRouteTimes(route, mapsDepartureOfDay)
                selectedPosition = position
                super.onSelectionChanged(isSelected, position, date)
            }

            // Keeps the month and year labels in step with the week the strip shows.
            override fun onWeekChanged(
                weekNumber: String,
                monthNumber: String,
                monthName: String,
                year: String,
                date: Date
            ) {

                super.onWeekChanged(weekNumber, monthNumber, monthName, year, date)
                requireView().findViewById<TextView>(R.id.tvMonth).text = CalendarDateUtils.getMonthName(
                    date
                )
                requireView().findViewById<TextView>(R.id.tvYear).text = CalendarDateUtils.getYear(
                    date
                )
            }

            override fun onScrolled(ignoreDate: Int, ignoreMonth: Int) {

                super.onScrolled(ignoreDate, ignoreMonth)
            }

            override fun onReset() {

                super.onReset()
            }
        }
        val myCalendarSelectionManager: SelectionValidator = CalendarSelectionManager()
        requireView().findViewById<SingleRowCalendar>(R.id.calendar_date).run {
            setViewSize(requireView().findViewById<SingleRowCalendar>(R.id.calendar_date).width)
            setCalendarViewManager(myCalendarViewManager)
            setCalendarChangesObserver(myCalendarChangesObserver)
            setCalendarSelectionManager(myCalendarSelectionManager)

            // buildDateList must run after the reset at the start of this method, since it reads
            // and advances the shared calendar.
            setDates(buildDateList())
            p()
            r(listOf(0), true)
            // Matches the index of today, the first date in the list.
            selectedPosition = 0
        }

    }

    @SuppressLint("SetTextI18n")
    private fun bindRoute(xd: RouteDetail) {
        val dStations = xd.run {
            if (this.routeNumber == 1) {
                this.firstLocation
            } else {
                this.secondLocation
            }
        }
        val aStations = xd.run {
            if (this.routeNumber == 1) {
                this.secondLocation
            } else {
                this.firstLocation
            }
        }
        timezone = dStations?.timezone
        requireView().findViewById<TextView>(R.id.tvMonth).onClick {
            startActivityForResult(
                CalendarActivity.createIntent(
                    activity!!, xd.departure, selectedDate!!
                ), 1
            )
        }
        requireView().findViewById<TextView>(R.id.tvYear).onClick {
            startActivityForResult(
                CalendarActivity.createIntent(
                    activity!!, xd.departure, selectedDate!!
                ), 1
            )
        }
        requireView().findViewById<TextView>(R.id.tvZoneName1).text =
            dStations?.name
        requireView().findViewById<TextView>(R.id.tvZoneName2).text =
            aStations?.name
        val routeSet = xd.run {
            if (this.routeNumber == 1) {
                this.routeOneSetting
            } else {
                this.routeTwoSetting
            }
        }
        bindRouteSummary(routeSet)
        setupCalendar(xd)
    }

    /**
     * A null zd leaves distance and price untouched. The comparison with "mi" is case-sensitive,
     * so any other value, including "MI" or null, is labelled in kilometres; the price shown comes
     * from the first pricePerSeat entry.
     */
    private fun bindRouteSummary(zd: TripInfo?) {
        zd?.run {
            if ("mi".equals(presenter!!.distanceUnit(), false)) {
                requireView().findViewById<TextView>(R.id.tvDistance).text =
                    "%s %s".format(
                        CurrencyFormatter.formatNumber(
                            this.distance!!
                        ), getString(R.string.mi)
                    )
            } else {
                requireView().findViewById<TextView>(R.id.tvDistance).text =
                    "%s %s".format(
                        CurrencyFormatter.formatNumber(
                            this.distance!!
                        ), getString(R.string.km)
                    )
            }
            requireView().findViewById<TextView>(R.id.tvPrice).text =
                CurrencyFormatter.formatCurrency(
                    this.pricePerSeat!![0].currencyISO, this.pricePerSeat!![0].value
                )
        }
    }

    /**
     * Sends the route id (empty if absent), the route number (0 if absent), the first selected
     * calendar date in the same format used for departure-map keys, and the trimmed hour string.
     * The button is enabled only after an hour is tapped, so selectedTime is set by then.
     */
    private fun submitOffer() {
        presenter!!.offerTrip(
            routeSetting!!.routeId ?: "",
            routeSetting!!.routeNumber ?: 0,
            DateUtils.DateFormatter.formatDate(
                requireView().findViewById<SingleRowCalendar>(R.id.calendar_date).selectedDates[0] as Date
            ),
            DateUtils.DateFormatter.formatTime(
                selectedTime.trim(),
                true
            )
        )
    }
}
