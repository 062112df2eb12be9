package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CalendarView
import com.woma.driver.R
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Month view of CalendarActivity, opened from the offer screen's month/year: it shows the days a
 * trip can be offered for (today and the next intervalDays), starts on the intent's "selectDate",
 * and returns the picked day as "selectedDate".
 */
class CalendarFragment @Inject constructor() : BaseFragment<ScheduleViewModel>() {

    override val layoutResId: Int get() = R.layout.schedule_calendar_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val calendarView = view.requireViewById<CalendarView>(R.id.cvScheduleMonth)
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val last = (today.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, (presenter?.intervalDays() ?: 6L).toInt())
        }
        calendarView.minDate = today.timeInMillis
        calendarView.maxDate = last.timeInMillis
        (requireActivity().intent.getSerializableExtra("selectDate") as? Date)?.let {
            calendarView.date = it.time.coerceIn(today.timeInMillis, last.timeInMillis)
        }
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            val picked = Calendar.getInstance().apply {
                clear()
                set(year, month, dayOfMonth)
            }
            val activity = requireActivity()
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("selectedDate", picked.time))
            activity.finish()
        }
    }
}
