/*
 * Lets a driver pick a date, a time slot and a seat count for a route, then submits a preferred
 * trip through the presenter. Route detail arriving from the presenter drives setup: bindRouteInfo
 * fills the labels and the seat picker, builds the single-row calendar and then runs
 * preselectNextDay. Calendar selections set selectedDate and selectedDayOffset. The time label
 * opens a picker whose entries come from buildTimeRangeOptions, and timeRanges keeps the start and
 * end of each entry at the same index. The create button is enabled only while seats, date and
 * time are all set; tapping it sends the end of the chosen slot to the presenter, and the
 * presenter's trip results and error codes become messages.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.mivitra.lib.ui.single_row_calendar.calendar.SingleRowCalendar
import com.woma.driver.R
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarChangeListener
import com.mivitra.lib.ui.single_row_calendar.calendar.CalendarItemBinder
import org.apache.commons.lang3.StringUtils

class CreateRouteFragment @Inject constructor() : BaseFragment<PreferredViewModel>() {

    /**
     * Date of the current calendar selection, null when nothing is selected; the time picker and
     * the create button both require it.
     */
    private var selectedDate: Date? = null
    /**
     * Shared calendar that fillDateRange advances one day at a time; setupCalendar resets it to
     * now before the date list is built.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Calendar position of the selected date, where 0 is the first listed date (the current day);
     * buildTimeRangeOptions drops slots that have already ended only when this is 0.
     */
    private var selectedDayOffset = 0
    /**
     * Text of the chosen slot as shown in the picker; null until a time is set, and null again
     * after a deselection.
     */
    private var selectedTime: String? = null
    /**
     * Index of the chosen slot, used both to open the picker on it and to read the matching entry
     * of timeRanges.
     */
    private var selectedPositionPicker = 0
    /**
     * Set by preselectNextDay when today's end time has already passed, so that choosing today
     * later shows the select-another-date hint instead of the time label.
     */
    private var nextDaySelected = false
    /**
     * Start and end of each picker entry, stored at the same index as the label strings that
     * buildTimeRangeOptions returns.
     */
    private val timeRanges = arrayListOf<Pair<Date,Date>>()


    /**
     * Appends the shared calendar's current date, then one more date for each unit returned by
     * presenter getServerTime, advancing the shared calendar at each step. If getServerTime
     * returns 3, four consecutive days are added and the calendar is left on the last one.
     * Calendar.time returns a fresh Date on every read, so the entries are separate objects.
     */
    fun fillDateRange(dateList: MutableList<Date>): List<Date> {
        val firstDate = calendar.time
        dateList.add(firstDate)
        for (i in 0..(presenter!!.getServerTime() - 1)) {
            calendar.add(Calendar.DATE, 1)
            val nextDate = calendar.time
            dateList.add(nextDate)
        }
        return dateList
    }

    /**
     * Builds a new list of dates that starts at the shared calendar's current time; setupCalendar
     * resets that calendar first, otherwise the list would begin where an earlier build stopped.
     */
    private fun buildDateList(): List<Date> {
        val currentCalendar = calendar.get(Calendar.MONTH)
        val currentDay = calendar.get(Calendar.DATE)
        val dateList: MutableList<Date> = ArrayList()
        fillDateRange(dateList)
        return dateList
    }

    /**
     * Turns an "HH:mm" string into today's date at that hour and minute, keeping the current
     * seconds; input without a colon or with non-numeric parts throws. The result goes through the
     * same DateFormatter round trip as the "now" values it is compared with.
     */
    private fun parseTimeOfDay(timeStr: String): Date {
        val parts = timeStr.split(":")
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, parts[0].toInt())
            set(Calendar.MINUTE, parts[1].toInt())
        }
        return DateFormatter.fromLocal(DateFormatter.toLocal(calendar.time))
    }

    /**
     * Returns only the end of the chosen slot, formatted by DateFormatter.formatDate.
     * selectedPositionPicker must index an entry of timeRanges, which holds once a time has been
     * set through the picker.
     */
    private fun formatSelectedRange(): String? {
        val segment = timeRanges[selectedPositionPicker]
        val displayEnd = DateFormatter.formatDate(DateFormatter.toLocal(segment.second),true)
        return displayEnd
    }

    /**
     * Returns a new Date shifted by the given minutes, moving backwards for negative values; the
     * input Date is left unchanged.
     */
    private fun addMinutes(date: Date, minutes: Int): Date {
        val cal = Calendar.getInstance().apply { time = date }
        cal.add(Calendar.MINUTE, minutes)
        return cal.time
    }

    /**
     * Splits the route's day window, from the first endpoint time to the second, into back-to-back
     * slots of presenter getDistance minutes, returning their labels and filling timeRanges in
     * step; returns null when getDistance is null. Example: a window of 08:00 to 10:00 with 30
     * gives 08:00-08:30, 08:30-09:00, 09:00-09:30 and 09:30-10:00, after which 10:30 passes the
     * end and the loop stops. The first slot is built before any end check, so it is produced even
     * when it overruns the window.
     */
    private fun buildTimeRangeOptions(): ArrayList<String>? {
        val in24h = presenter!!.isTripAvailable()
        val timeList = arrayListOf<String>()
        val distance = presenter!!.getDistance() ?: return null
        // ranges of an earlier build would shift the picker positions
        timeRanges.clear()
        // Current time, passed through the same DateFormatter round trip as the parsed endpoints
        // so that the comparison below uses matching values.
        val now = DateFormatter.fromLocal(DateFormatter.toLocal(Date()))
        // A missing endpoint falls back to midnight of the current day.
        val startTime = parseTimeOfDay(presenter!!.getRouteEndpoints().first ?: "00:00")
        val endTime = parseTimeOfDay(presenter!!.getRouteEndpoints().second ?: "00:00")
        var current = startTime
        var nextStart = addMinutes(startTime, distance.toInt())
        while (true) {
            val startStr = DateFormatter.formatTime(current,in24h, null)
            val endStr = DateFormatter.formatTime(nextStart,in24h, null)
            val rangeStr = String.format("%s - %s", startStr, endStr)
            // On the current day, only slots whose end is still ahead of now are offered; any
            // other day keeps every slot.
            if (selectedDayOffset == 0) {
                if (nextStart > now) {
                    timeList.add(rangeStr)
                    timeRanges.add(Pair(current,nextStart))
                }
            }
            else{
                timeList.add(rangeStr)
                timeRanges.add(Pair(current,nextStart))
            }

            // The next slot starts where this one ends. The loop stops once the following end
            // would pass endTime, so no slot except possibly the first ends after the window.
            val next = addMinutes(nextStart, distance.toInt())
            if (next > endTime) break
            current = nextStart
            nextStart = next
        }
        return timeList
    }

    /**
     * Shows a localized message for a known server error code. Null, empty or unrecognized codes
     * show nothing, and the two departure codes share one message.
     */
    private fun showErrorMessage(error: String?) {
        if (error != null && !error.isEmpty()) {
            when (error) {
                "OverLapTrip" -> {
                    showMessage(activity!!, getString(R.string.over_lap_trip), false)
                }
                "CarTypeInvalid" -> {
                    showMessage(activity!!, getString(R.string.car_type_invalid), false)
                }
                "LimitWholeTime" -> {
                    showMessage(activity!!, getString(R.string.limit_whole_time), false)
                }
                "RouteNotFound" -> {
                    showMessage(activity!!, getString(R.string.route_not_found), false)
                }
                "LimitPerDay" -> {
                    showMessage(activity!!, getString(R.string.limit_per_day), false)
                }
                "DepartureTimeInvalid" ->{
                    showMessage(activity!!, getString(R.string.departure_date_time_invalid), false)
                }
                "DepartureDateInvalid" -> {
                    showMessage(activity!!, getString(R.string.departure_date_time_invalid), false)
                }
                "NotEnoughBalanceForRequiredSeats" ->{
                    showMessage(activity!!, getString(R.string.not_enough_balance_for_required_seats), false)
                }
            }
        }
    }

    /**
     * Configures the single-row calendar with the item binder, the selection listener and the
     * selection manager, fills it with the date list and resets selectedDayOffset to the first
     * position. Resetting the shared calendar to now comes first because fillDateRange advances
     * it.
     */
    private fun setupCalendar() {
        calendar.time = Date()
        val currentCalendar = calendar[Calendar.MONTH]
        val currentDay = calendar[Calendar.DATE]
        val myCalendarViewManager: CalendarItemBinder = CalendarViewManager()
        // Keeps the fragment's date, offset and time-slot state in step with calendar selections,
        // and keeps the month and year labels in step with the visible date.
        val myCalendarChangesObserver: CalendarChangeListener = object : CalendarChangeListener {
            override fun onSelectionChanged(selected: Boolean, position: Int, date: Date) {
                // Deselection clears the date, the slots and the time, refreshes the create button
                // and restores the time label's default look; the early return skips the super
                // call below.
                if (!selected) {
                    selectedDate = null
                    timeRanges.clear()
                    selectedTime = null
                    updateCreateButton()
                    val selectTimeText = requireView().findViewById<TextView>(R.id.tvSelectTime)
                    selectTimeText.isEnabled = true
                    selectTimeText.text = getString(R.string.select_time)
                    selectTimeText.setTextColor(getColor(activity!!, R.color.text_blue))
                    selectTimeText.setTypeface(null, Typeface.NORMAL)
                    selectTimeText.background =
                        getDrawable(selectTimeText.context, R.drawable.border_grey)
                    return
                } else {
                    selectedDate = date
                    // The create button is switched off directly here and stays off until
                    // updateCreateButton runs again, for example after a time is set.
                    val createBtn = requireView().findViewById<Button>(R.id.btnCreate)
                    createBtn.isEnabled = false
                    val monthTv = requireView().findViewById<TextView>(R.id.tvMonth)
                    monthTv.text = CalendarFormatter.getMonthName(date)
                    val yearTv = requireView().findViewById<TextView>(R.id.tvYear)
                    yearTv.text = CalendarFormatter.getYear(date)
                    // The position becomes the day offset, 0 for the first listed day. The picker
                    // index goes back to 0 so that it stays within the slot list rebuilt for this
                    // day.
                    selectedDayOffset = position
                    selectedPositionPicker = 0
                    // Once preselectNextDay has found today's end time already past, choosing
                    // today hides the time label and shows the hint to choose another date.
                    if (nextDaySelected && selectedDayOffset == 0) {
                        val selectTimeText = requireView().findViewById<TextView>(R.id.tvSelectTime)
                        selectTimeText.setGone()
                        val tvSelectAnotherDate =
                            requireView().findViewById<TextView>(R.id.tvSelectAnotherDate)
                        tvSelectAnotherDate.setVisible()
                    } else {
                        val tvSelectAnotherDate =
                            requireView().findViewById<TextView>(R.id.tvSelectAnotherDate)
                        tvSelectAnotherDate.setInvisible()
                        val selectTimeText = requireView().findViewById<TextView>(R.id.tvSelectTime)
                        selectTimeText.setVisible()
                        selectTimeText.isEnabled = true
                        selectTimeText.text = getString(R.string.select_time)
                        selectTimeText.setTextColor(getColor(activity!!, R.color.text_blue))
                        selectTimeText.setTypeface(null, Typeface.NORMAL)
                        selectTimeText.background =
                            getDrawable(selectTimeText.context, R.drawable.border_grey)
                    }
                }
                super.onSelectionChanged(selected, position, date)
            }

            // Updates the month and year labels from the date the calendar reports for the new
            // week.
            override fun onWeekChanged(
                weekNumber: String,
                monthNumber: String, monthName: String, year: String, date: Date
            ) {
                super.onWeekChanged(weekNumber, monthNumber, monthName, year, date)
                val monthTv = requireView().findViewById<TextView>(R.id.tvMonth)
                monthTv.text = CalendarFormatter.getMonthName(date)
                val yearTv = requireView().findViewById<TextView>(R.id.tvYear)
                yearTv.text = CalendarFormatter.getYear(date)
            }

            // Scroll and reset only defer to the listener's default behaviour.
            override fun onScrolled(dx: Int, dy: Int) {
                super.onScrolled(dx, dy)
            }

            override fun onReset() {
                super.onReset()
            }
        }

        val mySelectionManager = CalendarSelectionManager()
        val calendarView = requireView().findViewById<SingleRowCalendar>(R.id.calendar_date_2)
        // Passes the calendar's width, as measured at this moment, to setViewSize.
        val calendarWidth = requireView().findViewById<SingleRowCalendar>(R.id.calendar_date_2).width
        calendarView.setViewSize(calendarWidth)
        calendarView.setCalendarViewManager(myCalendarViewManager)
        calendarView.setCalendarChangesObserver(myCalendarChangesObserver)
        calendarView.setCalendarSelectionManager(mySelectionManager)
        val dateList = buildDateList()
        calendarView.setDates(dateList)
        calendarView.p()
        calendarView.r(
            ScrollUtils.toPosition(0),
            true
        )
        // The offset starts at the first listed day; preselectNextDay, which bindRouteInfo runs
        // right after this, acts only while the offset is 0.
        selectedDayOffset = 0
        dismissProgress()
    }

    /**
     * The seat count starts at presenter getFare and is captured by both click handlers, which
     * step it by one. setSeatCount enables and disables the buttons so the count stays between 0
     * and that starting value. Example: with 3, add starts disabled, and one minus gives 2 with
     * both buttons enabled.
     */
    private fun setupSeatPicker() {
        var count: Double = presenter!!.getFare()
        val tvMinus = requireView().findViewById<TextView>(R.id.tvMinus)
        tvMinus.setOnClickListener {
            count += -1
            setSeatCount(count)
        }
        val tvAdd = requireView().findViewById<TextView>(R.id.tvAdd)
        tvAdd.setOnClickListener {
            count += 1
            setSeatCount(count)
        }
        val tvSeatNumber = requireView().findViewById<TextView>(R.id.tvSeatNumber)
        tvSeatNumber.text = count.toInt().toString()
        setSeatCount(count)
    }

    /**
     * Fills the screen from route detail in this order: the seat picker, the location names, the
     * trip info for the chosen direction, the calendar, and last preselectNextDay, which relies on
     * the offset that setupCalendar resets.
     */
    private fun bindRouteInfo(detail: RouteDetail) {
        setupSeatPicker()
        // Route number 1 shows the first location as the destination and the second as the origin;
        // any other number swaps them.
        val placeToGo:RouteDetail.LocationDetail? = if(detail.routeNumber != 1) detail.secondLocation else detail.firstLocation
        val placeGoFrom:RouteDetail.LocationDetail? = if(detail.routeNumber != 1)detail.firstLocation else detail.secondLocation
        val tvMonth = requireView().findViewById<TextView>(R.id.tvMonth)
        // Tapping the month or year opens CalendarActivity with request code 1, which
        // onActivityResult checks. A date must already be selected, because selectedDate is
        // asserted non-null.
        tvMonth.setOnClick {
            startActivityForResult(
                CalendarActivity.createIntent(
                    activity!!,
                    null,
                    selectedDate!!
                ), 1
            )
        }

        val tvYear = requireView().findViewById<TextView>(R.id.tvYear)
        tvYear.setOnClick {
            startActivityForResult(
                CalendarActivity.createIntent(
                    activity!!,
                    null,
                    selectedDate!!
                ), 1
            )
        }

        val tvZoneName1 = requireView().findViewById<TextView>(R.id.tvZoneName1)
        tvZoneName1.text = placeToGo?.name

        val tvZoneName2 = requireView().findViewById<TextView>(R.id.tvZoneName2)
        tvZoneName2.text = placeGoFrom?.name

        // The trip settings follow the same route-number rule as the locations.
        val tripInfo = if (detail.routeNumber != 1) detail.routeTwoSetting else detail.routeOneSetting
        showRouteDetails(tripInfo)
        setupCalendar()
        preselectNextDay()
    }

    /**
     * Shows the distance and the first price-per-seat entry of the trip info. Null info leaves
     * both labels unchanged, while a null distance or price list throws on the assertions.
     */
    private fun showRouteDetails(info: TripInfo?) {
        if(info != null){
            // StringUtils.contains looks for its second argument inside its first, so miles are
            // shown when getPickupName's text occurs within "mi"; otherwise kilometres are shown.
            if (StringUtils.contains("mi", presenter!!.getPickupName())) {
                val tvDistance = requireView().findViewById<TextView>(R.id.tvDistance)
                val text = String.format(
                    "%s %s",
                    MoneyFormatter.formatDistance(
                        info.distance!!
                    ),
                    getString(R.string.mi)
                )
                tvDistance.text = text
            }
            else{
                val tvDistance = requireView().findViewById<TextView>(R.id.tvDistance)
                val text = String.format(
                    "%s %s",
                    MoneyFormatter.formatDistance(
                        info.distance!!
                    ),
                    getString(R.string.km)
                )
                tvDistance.text = text
            }
            // Only the first price entry is displayed, with its own currency code.
            val tvPrice = requireView().findViewById<TextView>(R.id.tvPrice)
            val text: String = MoneyFormatter.formatMoney(
                info.pricePerSeat!!.get(0).currencyISO,
                info.pricePerSeat!!.get(0).value
            )
            tvPrice.setText(text)
        }
    }

    /**
     * The seat label's text is the only stored seat count, so it is parsed back here; setSeatCount
     * always writes it as a whole number.
     */
    private fun getSeatCount(): Int {
        val tvSeatNumber = requireView().findViewById<TextView>(R.id.tvSeatNumber)
        return tvSeatNumber.text.toString().toInt()
    }

    /**
     * Opens a bottom sheet listing the slots of the selected day; nothing opens when getDistance
     * is null or no slot remains. Because setCancelable is false, back presses and outside taps do
     * not close the sheet; only its buttons do.
     */
    @SuppressLint("InflateParams")
    private fun showTimePicker() {
        val timeListOption = buildTimeRangeOptions()
        if(timeListOption != null && timeListOption.isNotEmpty()){
            val times = timeListOption.toTypedArray()
            val view = layoutInflater.inflate(R.layout.picker_time_range_dialog, null)
            val dialog = createBottomSheet(context!!).apply { setCancelable(false) }

            val btnSetTime = view.findViewById<Button>(R.id.btnSetTime)
            val btnCancel = view.findViewById<Button>(R.id.btnCancel)
            val pkTimeRange = view.findViewById<NumberPicker>(R.id.pkTimeRange)
            view.findViewById<View>(R.id.imv_close).setOnClick { dialog.cancel() }

            // Configure NumberPicker
            pkTimeRange.apply {
                maxValue = times.size - 1
                minValue = 0
                displayedValues = times
                wrapSelectorWheel = false
                value = selectedPositionPicker
            }

            // Confirming stores the label and index of the chosen slot, styles the time label as
            // selected, then refreshes the create button before closing.
            btnSetTime.setOnClick {
                selectedTime = times[pkTimeRange.value]
                val tvSelectTime = requireView().findViewById<TextView>(R.id.tvSelectTime)
                tvSelectTime.text = selectedTime
                tvSelectTime.setTextColor(getColor(activity!!, R.color.white))
                tvSelectTime.setTypeface(null, Typeface.BOLD)
                tvSelectTime.background = getDrawable(tvSelectTime.context, R.drawable.bg_blue_5)
                selectedPositionPicker = pkTimeRange.value
                updateCreateButton()
                dialog.cancel()
            }

            btnCancel.setOnClick { dialog.cancel() }

            dialog.setContentView(view)
            dialog.show()
        }
    }

    /**
     * Writes the count to the label and sets the buttons. At or above getFare only minus is
     * enabled, at or below 0 only add is enabled, and otherwise both are. It then refreshes the
     * create button, since zero seats disables it. Example: with getFare 3, counts of 3, 0 and 1
     * give minus only, add only, and both.
     */
    private fun setSeatCount(count: Double) {
        val tvSeatNumber = requireView().findViewById<TextView>(R.id.tvSeatNumber)
        tvSeatNumber.text = count.toInt().toString()
        if (count >= presenter!!.getFare()) {
            val tvMinus = requireView().findViewById<TextView>(R.id.tvMinus)
            tvMinus.isEnabled = true
            val tvAdd = requireView().findViewById<TextView>(R.id.tvAdd)
            tvAdd.isEnabled = false
        } else if (count <= 0) {
            val tvMinus = requireView().findViewById<TextView>(R.id.tvMinus)
            tvMinus.isEnabled = false
            val tvAdd = requireView().findViewById<TextView>(R.id.tvAdd)
            tvAdd.isEnabled = true
        } else {
            val tvAdd = requireView().findViewById<TextView>(R.id.tvAdd)
            tvAdd.isEnabled = true
            val tvMinus = requireView().findViewById<TextView>(R.id.tvMinus)
            tvMinus.isEnabled = true
        }
        updateCreateButton()
    }

    override val layoutResId: Int get() {
        return R.layout.preferred_create_route_frag
    }

    /**
     * Enables the create button with the primary tint only when the seat label shows more than 0
     * and both a date and a time are selected; otherwise it disables the button with the muted
     * tint.
     */
    private fun updateCreateButton() {
        val model = getSeatCount() > 0 && selectedDate != null && selectedTime != null
        if (model) {
            requireView().findViewById<Button>(R.id.btnCreate).isEnabled = true
            ViewTintUtils.setTintList(
                requireView().findViewById(R.id.btnCreate),
                ContextCompat.getColorStateList(context!!, R.color.colorPrimary)
            )
        } else {
            requireView().findViewById<Button>(R.id.btnCreate).isEnabled = false
            ViewTintUtils.setTintList(
                requireView().findViewById(R.id.btnCreate),
                ContextCompat.getColorStateList(
                    context!!,
                    R.color.bgButtonMore
                )
            )
        }
    }

    /**
     * Handles the date chosen in CalendarActivity (request code 1): it converts the date to a
     * calendar position relative to today and moves the calendar there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (intent != null) {
                // A missing "selectedDate" extra makes this cast throw.
                val currentDate = intent.getSerializableExtra("selectedDate") as Date
                val currentCal = Calendar.getInstance()
                currentCal.time = currentDate
                // Offset is the day-of-year difference: day 45 picked on day 40 gives position 5.
                // Across a new year the difference is negative, so the year's length is added.
                var currentCal2Week = currentCal[Calendar.DAY_OF_YEAR]
                val todayCalToWeek = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
                if (currentCal2Week < todayCalToWeek) currentCal2Week += Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR)
                requireView().findViewById<SingleRowCalendar>(R.id.calendar_date_2).n(selectedDayOffset)

                // The calendar is moved to the computed position, and that position becomes the
                // new day offset, which decides whether slots that have ended are filtered out.
                requireView().findViewById<SingleRowCalendar>(R.id.calendar_date_2)
                    .r(ScrollUtils.toPosition(currentCal2Week - todayCalToWeek), true)
                requireView().findViewById<SingleRowCalendar>(R.id.calendar_date_2)
                    .scrollToPosition(currentCal2Week - todayCalToWeek)
                selectedDayOffset = currentCal2Week - todayCalToWeek
            }
        }
    }

    /**
     * Sets up the toolbar. Only when the presenter has a selected model does it load that model's
     * route detail and wire the observers and click handlers; without a model the screen stays
     * unbound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        activity?.setupActionBar()
        setActivityTitle(getString(R.string.create_route))
        val model = presenter!!.getSelectedModel()
        if (model != null) {
            presenter!!.loadRouteDetail(model)
            // Each non-null route detail rebuilds the screen through bindRouteInfo, including the
            // calendar.
            presenter!!.getRouteDetailResult().observe(viewLifecycleOwner) { detail ->
                detail?.let { routeDetail -> bindRouteInfo(detail = routeDetail) }
            }

            presenter!!.getTripResult()
                .observe(viewLifecycleOwner) { resp -> handleOfferResponse(resp) }

            presenter!!.getRouteError().observe(viewLifecycleOwner) { error -> showErrorMessage(error) }

            // The time label opens the picker only after a date has been selected.
            val tvSelectTime = requireView().findViewById<TextView>(R.id.tvSelectTime)
            tvSelectTime.setOnClick {
                if(selectedDate != null){
                    showTimePicker()
                }
            }

            val createBtn = requireView().findViewById<Button>(R.id.btnCreate)
            // Sends the end of the chosen slot, the seat count and the selected date formatted by
            // DateFormatter.formatApiDate, using now when no date is selected. An empty id or
            // route 0 is sent when the model lacks them, and nothing is sent when the slot text is
            // null.
            createBtn.setOnClick {
                val timeSelected =formatSelectedRange()
                if(timeSelected != null){
                    val seats: Int = getSeatCount()
                    val formatSendServer = DateFormatter.formatApiDate(selectedDate ?: Date())
                    presenter!!.createPreferredTrip(
                        timeSelected,
                        seats,
                        model._id ?: "",
                        model.routeNumber ?: 0,
                        formatSendServer
                    )
                }
            }
        }
    }

    /**
     * When the offset is the current day and the current time is already past today's second
     * endpoint time, it calls the calendar's n with 0 and r with position 1, then sets
     * nextDaySelected, which changes what selecting today shows later. A missing end time counts
     * as midnight, so almost any time of day qualifies.
     */
    private fun preselectNextDay() {
        if(selectedDayOffset == 0){
            val now = DateFormatter.fromLocal(DateFormatter.toLocal(Date()))
            val to = presenter!!.getRouteEndpoints().second
            if(now > parseTimeOfDay(to ?: "00:00")){
                requireView().findViewById<SingleRowCalendar>(R.id.calendar_date_2).n(0)
                requireView().findViewById<SingleRowCalendar>(R.id.calendar_date_2)
                    .r(ScrollUtils.toPosition(1), true)
                nextDaySelected = true
            }
        }
    }

    /**
     * Reacts to the create result. "Success" shows the success message and finishes the activity.
     * "NotEnoughBalanceForAll" shows a balance warning and then does the same in its callback.
     * Other codes show nothing. Independently of the code, a returned trip is posted on the bus,
     * followed by a RefreshEvent.
     */
    private fun handleOfferResponse(resp: TripResponse) {
        if (resp.code != null) {
            when (resp.code) {
                "Success" -> {
                    showSuccessMessage(activity!!, getString(R.string.offer_success), false)
                    activity!!.finish()
                }
                "NotEnoughBalanceForAll" ->{
                    showMessageThen(activity!!,getString(R.string.not_enough_balance_for_all)){
                        showSuccessMessage(activity!!, getString(R.string.offer_success), false)
                        activity!!.finish()
                    }
                }
            }
        }
        if (resp.trip != null) {
            bus.post(resp.trip!!)
            bus.post(RefreshEvent())
        }
    }
}
