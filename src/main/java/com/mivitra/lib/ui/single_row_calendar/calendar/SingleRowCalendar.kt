// Part of the maker's own library com.mivitra.lib (missing from the first commit; a renamed copy of
// misosvec's SingleRowCalendar), written from its callers: a horizontal row of days. Set the item
// binder, listener, selection validator and dates, then init(). One day is selected at a time (selecting
// another deselects the first; tapping the selected day deselects it); the listener hears every
// selection change, week changes of the first visible day, scrolling and resets. setViewSize(w) makes
// seven days fill the width w (the view's own width is used while w is 0).
package com.mivitra.lib.ui.single_row_calendar.calendar

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SingleRowCalendar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var itemBinder: CalendarItemBinder? = null
    private var changeListener: CalendarChangeListener? = null
    private var selectionValidator: SelectionValidator? = null
    private val selected = sortedSetOf<Int>()
    private var viewSize = 0
    private var lastWeekKey: String? = null
    private var initialized = false

    internal var dateList: List<Date> = emptyList()
        private set

    /** The selected days in list order. */
    val selectedDates: List<Date>
        get() = selected.map { dateList[it] }

    val selectedIndexes: List<Int>
        get() = selected.toList()

    fun setCalendarViewManager(binder: CalendarItemBinder) {
        itemBinder = binder
    }

    fun setCalendarChangesObserver(listener: CalendarChangeListener) {
        changeListener = listener
    }

    fun setCalendarSelectionManager(validator: SelectionValidator) {
        selectionValidator = validator
    }

    /** The days to show; after init the row is rebuilt and the selection cleared. */
    fun setDates(dates: List<Date>) {
        dateList = dates.toList()
        if (initialized) {
            selected.clear()
            adapter?.notifyDataSetChanged()
            changeListener?.onReset()
            reportWeek()
        }
    }

    fun setViewSize(width: Int) {
        viewSize = width
        adapter?.notifyDataSetChanged()
    }

    fun init() {
        binder()
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = CalendarAdapter(this)
        if (!initialized) {
            addOnScrollListener(object : OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    changeListener?.onScrolled(dx, dy)
                    reportWeek()
                }
            })
        }
        initialized = true
        lastWeekKey = null
        reportWeek()
    }

    /** Selects (or deselects) the days at positions; with one selection at a time the last one counts. */
    fun setItemsSelected(positions: List<Int>, selected: Boolean) {
        positions.forEach { if (selected) select(it) else deselect(it) }
    }

    fun select(position: Int) {
        checkPosition(position)
        if (position in selected) return
        val date = dateList[position]
        if (selectionValidator?.canSelect(position, date) == false) return
        selected.toList().forEach { deselect(it) }
        selected.add(position)
        adapter?.notifyItemChanged(position)
        changeListener?.onSelectionChanged(true, position, date)
    }

    fun deselect(position: Int) {
        if (position !in dateList.indices || !selected.remove(position)) return
        adapter?.notifyItemChanged(position)
        changeListener?.onSelectionChanged(false, position, dateList[position])
    }

    fun clearSelection() {
        val old = selected.toList()
        selected.clear()
        old.forEach { adapter?.notifyItemChanged(it) }
        changeListener?.onReset()
    }

    internal fun isSelected(position: Int) = position in selected

    internal fun onItemClicked(position: Int) {
        if (isSelected(position)) deselect(position) else select(position)
    }

    internal fun binder(): CalendarItemBinder =
        itemBinder ?: throw IllegalStateException("Call setCalendarViewManager before init")

    internal fun itemWidth(): Int {
        val w = if (viewSize > 0) viewSize else width
        return if (w > 0) w / DAYS_PER_ROW else 0
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (viewSize == 0 && w != oldw) post { adapter?.notifyDataSetChanged() }
    }

    private fun checkPosition(position: Int) {
        if (position !in dateList.indices) {
            throw IndexOutOfBoundsException("Position $position is out of the calendar's ${dateList.size} days")
        }
    }

    /** Tells the listener about the week of the first visible day when it differs from the last one told. */
    private fun reportWeek() {
        if (dateList.isEmpty()) return
        val first = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            ?.takeIf { it != NO_POSITION } ?: 0
        val date = dateList[first.coerceIn(dateList.indices)]
        val cal = Calendar.getInstance().apply { time = date }
        val week = cal.get(Calendar.WEEK_OF_YEAR).toString()
        val year = cal.get(Calendar.YEAR).toString()
        val key = "$year-$week"
        if (key == lastWeekKey) return
        lastWeekKey = key
        val monthNumber = String.format(Locale.US, "%02d", cal.get(Calendar.MONTH) + 1)
        val monthName = SimpleDateFormat("MMMM", Locale.getDefault()).format(date)
        changeListener?.onWeekChanged(week, monthNumber, monthName, year, date)
    }

    private companion object {
        const val DAYS_PER_ROW = 7
    }
}
