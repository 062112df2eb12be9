/*
 * Lets the user choose a from/to date-time range and opens ReferralReportDetailActivity with a
 * ReferralReport built from it. onViewCreated seeds the range with all of today through
 * applyPresetDates(0), then wires both date labels to showDateTimePicker and the view button to
 * the report launch. fromDate and toDate are the shared state: the preset method and the dialog's
 * buttons each write a field together with its label's text. showDateTimePicker later parses that
 * label text back to seed its pickers, so the display pattern and the parse pattern must stay the
 * same. updateSubmitEnabled runs after each dialog edit to gate the button.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds

class ReferralReportFragment @Inject constructor() :
    BaseFragment<ReferralReportViewModel>() {

    @Inject
    @JvmField
    var userId: String? = ""

    /**
     * Null until set; the view button and updateSubmitEnabled both require the two fields to be
     * non-null.
     */
    var fromDate: Date? = null
    var toDate: Date? = null

    override val layoutResId: Int get() {
        return R.layout.referral_report_frag
    }

    /**
     * before() is strict, so the equality test is what lets a zero-length range through: from
     * 10:00 and to 10:00 enables the button, while from 10:01 and to 10:00 disables it.
     */
    fun updateSubmitEnabled() {
        val isEnabled = fromDate != null && toDate != null && (fromDate!!.before(toDate) || fromDate == toDate)
        requireView().findViewById<Button>(ViewIds.btnView).isEnabled = isEnabled
    }

    fun applyPresetDates(which: Int) {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]
        // Must match the patterns in showDateTimePicker, because that method parses these label
        // strings back into dates.
        val format: SimpleDateFormat =
            if ((presenter as ReferralReportViewModel).is24HourFormat) {
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            }
        // Any value other than 0, 1 or 2 leaves both fields and labels unchanged.
        if (which == 0) {
            // Case 0 covers the whole current day whatever the clock says: at 14:37 it yields
            // 00:00:00 to 23:59:59, shown as "00:00" and "23:59" in 24-hour mode.
            calendar.set(year, month, dayOfMonth, 0, 0, 0)
            fromDate = calendar.time
            calendar.set(year, month, dayOfMonth, 23, 59, 59)
            toDate = calendar.time
            try {
                requireView().findViewById<TextView>(ViewIds.tvFromDate)
                    .setText(format.format(fromDate))
                requireView().findViewById<TextView>(ViewIds.tvToDate)
                    .setText(format.format(toDate))
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        } else if (which == 1) {
            // Cases 1 and 2 move only one end to the current minute, with seconds zeroed, and
            // leave the other end as it was.
            calendar.set(year, month, dayOfMonth, hour, minute, 0)
            fromDate = calendar.time
            try {
                requireView().findViewById<TextView>(ViewIds.tvFromDate)
                    .setText(format.format(fromDate))
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        } else if (which == 2) {
            calendar.set(year, month, dayOfMonth, hour, minute, 0)
            toDate = calendar.time
            try {
                requireView().findViewById<TextView>(ViewIds.tvToDate)
                    .setText(format.format(toDate))
            } catch (ex: ParseException) {
                ex.printStackTrace()
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        //default to today
        applyPresetDates(0)
        // Clickability is turned off so a second tap cannot open another dialog. Every dialog exit
        // restores it: cancel, set, now and the cancel listener.
        view.findViewById<TextView>(ViewIds.tvFromDate).setOnClick {
            requireView().findViewById<TextView>(ViewIds.tvFromDate).isClickable =
                false
            showDateTimePicker(true)
        }
        view.findViewById<TextView>(ViewIds.tvToDate).setOnClick {
            requireView().findViewById<TextView>(ViewIds.tvToDate).isClickable =
                false
            showDateTimePicker(false)
        }

        // When either end is null the tap does nothing. Unlike the labels, the filter strings use
        // a fixed pattern with Locale.US, so device locale and the 12/24-hour setting don't change
        // them.
        view.findViewById<Button>(ViewIds.btnView).addOnClick {
            if (fromDate != null && toDate != null) {
                val sdf = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.US
                )
                val filterFrom = sdf.format(fromDate!!)
                val filterTo = sdf.format(toDate!!)
                val data = ReferralReport(
                    (presenter as ReferralReportViewModel).companyId,
                    (presenter as ReferralReportViewModel).driverId,
                    filterFrom,
                    filterTo,
                    0,
                    20,
                    userId
                )
                // If the fragment is no longer attached to an activity, activity is null and no
                // screen is started.
                activity?.apply {
                    startActivity(
                        ReferralReportDetailActivity.createIntent(
                            this,
                            data
                        )
                    )
                }
            }
        }

        val userSession = (presenter as ReferralReportViewModel).userSession
        // The flag is nullable, so comparing to true treats null the same as false and hides the
        // label.
        if (userSession != null && userSession.isDistributeIncentiveToDriver == true) {
            requireView().findViewById<android.widget.TextView>(ViewIds.tvDistributionDate).visibility()
            val dateFormatter = DateUtils.DateFormatter
            val startDate = dateFormatter.toDisplayDate(userSession.distributeIncentiveToDriver?.endDate ?: "")
            // The !! throws if distributeIncentiveToDriver or its endDate is null when the flag is
            // true.
            val endDate = userSession.distributeIncentiveToDriver?.endDate!!
            val endDateTime = dateFormatter.parseApiDate(endDate)
            val calendar = Calendar.getInstance()
            calendar.time = endDateTime
            // Calendar.add carries across month ends, so the 28th of a 30-day month becomes the
            // 5th of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 7)
            val endDateTime2 = calendar.time
            // The shifted date is turned back into an API string, so it goes through the same
            // toDisplayDate conversion as the start date.
            val endDate2 = dateFormatter.toDisplayDate(dateFormatter.formatApiDate(endDateTime2))
            val distributeDate = String.format("%s - %s", startDate, endDate2)
            requireView().findViewById<android.widget.TextView>(ViewIds.tvDistributionDate)
                .text = getString(R.string.next_distribution, distributeDate)
        } else {
            requireView().findViewById<android.widget.TextView>(ViewIds.tvDistributionDate).gone()
        }
    }

    @SuppressLint("InflateParams")
    fun showDateTimePicker(isFrom: Boolean) {
        // The builder is null when the fragment is detached, and the !! below then throws.
        val builder = activity?.let { createAlertDialogBuilder(it) }
        val dialogView = layoutInflater.inflate(
            R.layout.dialog_date_picker, null, false
        )
        builder!!.setView(dialogView)
        val datePicker = dialogView.findViewById<DatePicker>(
            R.id.dialog_datepicker
        )
        val timePicker = dialogView.findViewById<TimePicker>(
            R.id.dialog_timepicker
        )
        timePicker.setIs24HourView((presenter as ReferralReportViewModel).is24HourFormat)
        // The pickers default to now; the try block replaces that with the time parsed from the
        // tapped label. If parsing fails, for example on empty or differently formatted text, the
        // exception is caught and the current time stays.
        val calendar = Calendar.getInstance()
        var mYear = calendar[Calendar.YEAR]
        var mMonth = calendar[Calendar.MONTH]
        var mDate = calendar[Calendar.DAY_OF_MONTH]
        var mMinute = calendar[Calendar.MINUTE]
        var mHour = calendar[Calendar.HOUR_OF_DAY]
        try {
            val format: SimpleDateFormat =
                if ((presenter as ReferralReportViewModel).is24HourFormat) {
                    SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                } else {
                    SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
                }
            val date = if (isFrom) {
                format.parse(
                    requireView().findViewById<TextView>(ViewIds.tvFromDate).text.toString()
                )
            } else {
                format.parse(
                    requireView().findViewById<TextView>(ViewIds.tvToDate).text.toString()
                )
            }
            calendar.time = date
            mYear = calendar[Calendar.YEAR]
            mMonth = calendar[Calendar.MONTH]
            mDate = calendar[Calendar.DAY_OF_MONTH]
            mMinute = calendar[Calendar.MINUTE]
            mHour = calendar[Calendar.HOUR_OF_DAY]
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog, _ ->
            dialog.dismiss()
            requireView().findViewById<TextView>(ViewIds.tvToDate)
                .isClickable = true
            requireView().findViewById<TextView>(ViewIds.tvFromDate)
                .isClickable = true
        }
        builder.setPositiveButton(
            getString(R.string.set)
        ) { dialog, _ ->
            val year = datePicker.year
            val month = datePicker.month
            val day = datePicker.dayOfMonth
            // currentHour is in 0-23 even when the picker shows 12-hour mode, so HOUR_OF_DAY
            // semantics hold.
            val hour = timePicker.currentHour
            val min = timePicker.currentMinute
            // This five-argument set leaves the seconds untouched. They are zero when the label
            // parsed, since its pattern has no seconds, and the current second otherwise.
            calendar[year, month, day, hour] = min
            val sdf: SimpleDateFormat = if ((presenter as ReferralReportViewModel).is24HourFormat) {
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            }
            if (isFrom) {
                fromDate = calendar.time
                requireView().findViewById<TextView>(ViewIds.tvFromDate)
                    .setText(sdf.format(calendar.time))
            } else {
                toDate = calendar.time
                requireView().findViewById<TextView>(ViewIds.tvToDate)
                    .setText(sdf.format(calendar.time))
            }
            dialog.dismiss()
            requireView().findViewById<TextView>(ViewIds.tvToDate)
                .isClickable = true
            requireView().findViewById<TextView>(ViewIds.tvFromDate)
                .isClickable = true
            updateSubmitEnabled()
        }
        // Now edits only the side being picked: from uses case 1 and to uses case 2 of
        // applyPresetDates.
        builder.setNeutralButton(
            getString(R.string.now)
        ) { dialog, _ ->
            if (isFrom) {
                applyPresetDates(1)
            } else {
                applyPresetDates(2)
            }
            dialog.dismiss()
            requireView().findViewById<TextView>(ViewIds.tvToDate)
                .isClickable = true
            requireView().findViewById<TextView>(ViewIds.tvFromDate)
                .isClickable = true
            updateSubmitEnabled()
        }
        // The picker values are applied after create() so that DateChangedListener can hold the
        // built dialog, whose positive button it enables on date changes.
        val alert = builder.create()
        timePicker.currentHour = mHour
        timePicker.currentMinute = mMinute
        datePicker.init(mYear, mMonth, mDate, DateChangedListener(alert))
        // Outside touches can no longer close the dialog, but back still cancels it. Dismiss from
        // a button does not fire the cancel listener, so each button also restores clickability
        // itself.
        alert.setCanceledOnTouchOutside(false)
        alert.setOnCancelListener {
            requireView().findViewById<TextView>(ViewIds.tvToDate)
                .isClickable = true
            requireView().findViewById<TextView>(ViewIds.tvFromDate)
                .isClickable = true
        }
        alert.show()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on each date change in the picker and enables the dialog's positive button.
     */
    internal class DateChangedListener(private val alert: AlertDialog) :
        DatePicker.OnDateChangedListener {
        override fun onDateChanged(
            view: DatePicker,
            year: Int,
            monthOfYear: Int,
            dayOfMonth: Int
        ) {
            val selectedDate = Calendar.getInstance()
            selectedDate.set(year, monthOfYear, dayOfMonth)
            val positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.isEnabled = true
        }
    }
}
