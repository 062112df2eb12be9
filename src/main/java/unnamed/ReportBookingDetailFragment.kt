/*
 * Lets the user pick a payment type and a from/to date-time range, then opens
 * ReportFareDetailActivity with a ReportFareModel built from them. onViewCreated fills in the
 * default currency and the payment labels, sets today's full range and wires the click handlers.
 * The date dialogs write fromDate or toDate and the matching text view together, and then
 * updateViewButton decides whether View can be pressed. The date text views also act as the source
 * for the pickers: showDatePicker parses their text back, so the display pattern must stay the
 * same wherever it is built.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportBookingDetailFragment @Inject constructor() : BaseFragment<ReportBookingDetailViewModel>() {

    /**
     * Injected value; onViewCreated replaces it only when it is null or empty, using the iso of
     * the presenter's first currency when the list has one.
     */
    @Inject
    @JvmField
    var currency: String? = null
    /**
     * Index into currencies chosen in showCurrencyDialog; 0, the first label, is the default, and
     * the index is sent unchanged as the model's type.
     */
    private var paymentType: Int = 0
    /**
     * Holds payment-type labels, not currency codes; an item's position is the integer that
     * becomes paymentType.
     */
    private var currencies: Array<String>? = null
    /**
     * Range sent to the report; both must be non-null and fromDate must not be after toDate before
     * View is enabled.
     */
    private var fromDate: Date? = null
    private var toDate: Date? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        //init default currency
        val defaultCurrency =
            if (!presenter!!.getCurrencyList().isNullOrEmpty())
                presenter!!.getCurrencyList()!![0].iso
            else ""
        // Only an injected value that is null or empty is replaced, so a non-empty injected
        // currency wins over the presenter's list.
        if (currency.isNullOrEmpty()) this.currency = defaultCurrency

        // The order here defines the meaning of each paymentType index, so inserting or reordering
        // entries changes what a stored index sends.
        currencies = arrayOf(
            this.getString(R.string.all),
            this.getString(R.string.personal_card),
            this.getString(R.string.cash),
            this.getString(R.string.canceled),
            this.getString(R.string.noshow),
            this.getString(R.string.incident),
            this.getString(R.string.fleet_card),
            this.getString(R.string.mDispatcher_card),
            this.getString(R.string.corporate_card),
            this.getString(R.string.direct_billing),
            this.getString(R.string.corporate_prepaid),
            this.getString(R.string.qr_payment),
            this.getString(R.string.apple_pay),
            this.getString(R.string.credit_external),
            this.getString(R.string.wallet),
            this.getString(R.string.tng_ewallet)
        )

        //set default dates:
        setDates(0)

        //init views
        requireView().findViewById<TextView>(R.id.tvPaymentType).text = currencies!![0]
        requireView().findViewById<Button>(R.id.btnView).onClick {
            openReportDetail()
        }
        requireView().findViewById<TextView>(R.id.tvPaymentType).onClick {
            showCurrencyDialog()
        }

        requireView().findViewById<TextView>(R.id.tvFromDate).onClick {
            // Turned off before the picker opens so a second tap can't open another dialog; every
            // dialog button and the cancel listener turn both fields back on.
            requireView().findViewById<TextView>(R.id.tvFromDate).isClickable = false
            showDatePicker(true)
        }

        requireView().findViewById<TextView>(R.id.tvToDate).onClick {
            requireView().findViewById<TextView>(R.id.tvToDate).isClickable = false
            showDatePicker(false)
        }
        // Bound to viewLifecycleOwner, so the observers stop when the view is destroyed and are
        // added again on the next onViewCreated.
        presenter?.noFoundLiveData?.observe(viewLifecycleOwner, Observer {
            showNoFoundError()
        })

        presenter?.connectionErrorLiveData?.observe(viewLifecycleOwner, Observer {
            showConnectionError()
        })
    }

    /**
     * Enabled when from is strictly before to or the two equal to the millisecond; for example
     * from 10:00 and to 09:59 on the same day disables it.
     */
    private fun updateViewButton() {
        val viewButton = requireView().findViewById<Button>(R.id.btnView)
        if (fromDate != null && toDate != null) {
            viewButton.isEnabled = (fromDate!!.before(toDate) || fromDate == toDate)
        } else {
            viewButton.isEnabled = false
        }
    }

    /**
     * Type 0 sets today 00:00:00 to 23:59:59, type 1 sets only fromDate to the current minute, and
     * type 2 sets only toDate; any other value changes nothing.
     */
    private fun setDates(type: Int) {
        val date = Calendar.getInstance()
        val year = date.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DATE)
        val hour = date.get(Calendar.HOUR_OF_DAY)
        val minute = date.get(Calendar.MINUTE)

        // The same pattern choice appears in showDatePicker, so the text written here parses back
        // there while the 24-hour setting is unchanged.
        val dateFormat =
            if (presenter!!.is24HourFormat()) SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            else SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())

        when (type) {
            0 -> { //From today 00:00:00 to 23:59:59
                date.set(year, month, day, 0, 0, 0)
                fromDate = date.time
                date.set(year, month, day, 23, 59, 59)
                toDate = date.time
                try {
                    requireView().findViewById<TextView>(R.id.tvFromDate)
                        .text = dateFormat.format(fromDate!!)
                    requireView().findViewById<TextView>(R.id.tvToDate)
                        .text = dateFormat.format(toDate!!)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            1 -> { //set start date now
                // Seconds are zeroed, so at 14:37:52 fromDate becomes 14:37:00, and toDate keeps
                // its earlier value.
                date.set(year, month, day, hour, minute, 0)
                fromDate = date.time
                try {
                    requireView().findViewById<TextView>(R.id.tvFromDate)
                        .text = dateFormat.format(fromDate!!)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            2 -> { //set end date now
                date.set(year, month, day, hour, minute, 0)
                toDate = date.time
                try {
                    requireView().findViewById<TextView>(R.id.tvToDate)
                        .text = dateFormat.format(toDate!!)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    fun showDatePicker(isStart: Boolean) {
        // Requires an attached activity; the non-null assertion on the next use throws otherwise.
        val builder = activity?.createAlertDialogBuilder()

        @SuppressLint("InflateParams") val view =
            layoutInflater.inflate(R.layout.dialog_date_picker, null, false)
        builder!!.setView(view)

        val datePicker: DatePicker = view.findViewById(R.id.dialog_datepicker)
        val timePicker: TimePicker = view.findViewById(R.id.dialog_timepicker)
        timePicker.setIs24HourView(presenter!!.is24HourFormat())

        // These default to the current time and are replaced by the parsed text field; if parsing
        // throws, the catch leaves the pickers at now.
        val date = Calendar.getInstance()
        var year = date.get(Calendar.YEAR)
        var month = date.get(Calendar.MONTH)
        var day = date.get(Calendar.DATE)
        var hour = date.get(Calendar.HOUR_OF_DAY)
        var minute = date.get(Calendar.MINUTE)
        try {
            val dateFormat =
                if (presenter!!.is24HourFormat()) SimpleDateFormat(
                    "yyyy/MM/dd HH:mm",
                    Locale.getDefault()
                )
                else SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            val tmpDate: Date?
            if (isStart) {
                tmpDate =
                    dateFormat.parse(requireView().findViewById<TextView>(R.id.tvFromDate).text.toString())
                date.time = tmpDate
                year = date.get(Calendar.YEAR)
                month = date.get(Calendar.MONTH)
                day = date.get(Calendar.DATE)
                hour = date.get(Calendar.HOUR_OF_DAY)
                minute = date.get(Calendar.MINUTE)
            } else {
                tmpDate =
                    dateFormat.parse(requireView().findViewById<TextView>(R.id.tvToDate).text.toString())
                date.time = tmpDate
                year = date.get(Calendar.YEAR)
                month = date.get(Calendar.MONTH)
                day = date.get(Calendar.DATE)
                hour = date.get(Calendar.HOUR_OF_DAY)
                minute = date.get(Calendar.MINUTE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Both fields are re-enabled because this dialog doesn't track which one was disabled.
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
            requireView().findViewById<TextView>(R.id.tvToDate).isClickable = true
            requireView().findViewById<TextView>(R.id.tvFromDate).isClickable = true
        }
        // Hour and minute come from the pickers, in whole minutes.
        builder.setPositiveButton(getString(R.string.set)) { dialog, _ ->
            date.set(
                datePicker.year,
                datePicker.month,
                datePicker.dayOfMonth,
                timePicker.currentHour,
                timePicker.currentMinute,
                0
            )
            val dateFormat =
                if (presenter!!.is24HourFormat()) SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                else SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            // Field and text are updated together so the next picker for this side opens at the
            // value just chosen.
            if (isStart) {
                this.setFromDate(date.time)
                requireView().findViewById<TextView>(R.id.tvFromDate).text =
                        dateFormat.format(date.time)
            } else {
                this.setToDate(date.time)
                requireView().findViewById<TextView>(R.id.tvToDate).text =
                        dateFormat.format(date.time)
            }
            dialog.dismiss()
            requireView().findViewById<TextView>(R.id.tvToDate).isClickable = true
            requireView().findViewById<TextView>(R.id.tvFromDate).isClickable = true
            updateViewButton()
        }
        // Now ignores the picker values and sets the chosen side to the current minute through
        // setDates.
        builder.setNeutralButton(getString(R.string.now)) { dialog, _ ->
            if (isStart) {
                this.setDates(1)
            } else {
                this.setDates(2)
            }
            dialog.dismiss()
            requireView().findViewById<TextView>(R.id.tvToDate).isClickable = true
            requireView().findViewById<TextView>(R.id.tvFromDate).isClickable = true
            updateViewButton()
        }
        // The dialog is created before datePicker.init so the change listener can look up its
        // positive button.
        val mAlertDialog = builder.create()
        timePicker.currentHour = hour
        timePicker.currentMinute = minute
        // Opens at the parsed or current date; each date change re-enables the Set button.
        datePicker.init(
            year,
            month,
            day
        ) { view1: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
            val myDate = Calendar.getInstance()
            myDate.set(year, monthOfYear, dayOfMonth)
            val button = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            button.isEnabled = true
        }
        // Outside taps don't close the dialog, but a back press cancels it, and the cancel
        // listener restores clickability.
        mAlertDialog.setCanceledOnTouchOutside(false)
        mAlertDialog.setOnCancelListener {
            requireView().findViewById<TextView>(R.id.tvToDate).isClickable = true
            requireView().findViewById<TextView>(R.id.tvFromDate).isClickable = true
        }
        mAlertDialog.show()
    }

    fun setFromDate(date: Date?) {
        this.fromDate = date
    }

    fun setToDate(date: Date?) {
        this.toDate = date
    }

    /**
     * Does nothing unless both dates are set, and relies on the View button for the order check.
     * Dates are sent in a fixed 24-hour yyyy-MM-dd HH:mm:ss US format whatever the display uses; a
     * from time shown as 02:05 PM is sent as 14:05:00.
     */
    private fun openReportDetail() {
        if (fromDate != null && toDate != null) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val strFromTime = sdf.format(fromDate)
            val strToTime = sdf.format(toDate)
            val model = ReportFareModel().apply {
                currency = this@ReportBookingDetailFragment.currency
                startDate = strFromTime
                endDate = strToTime
                type = paymentType
            }
            activity?.startActivity(
                ReportFareDetailActivity.createIntent(
                    activity!!,
                    model
                )
            )
        }
    }

    @SuppressLint("InflateParams")
    private fun showCurrencyDialog() {
        var dialog: AlertDialog? = null
        val builder = activity?.createAlertDialogBuilder()
        val view =
            layoutInflater.inflate(R.layout.report_currencies_dialog, null, false)
        val rvCurrency = view.findViewById<RecyclerView>(R.id.rvCurrency)
        val cancel = view.findViewById<Button>(R.id.btnCancel)
        builder?.setView(view)
        dialog = builder?.create()
        dialog?.setCanceledOnTouchOutside(false)
        rvCurrency.adapter = CurrencyAdapter(currencies!!) {
            requireView().findViewById<TextView>(R.id.tvPaymentType).text = currencies!![it]
            this@ReportBookingDetailFragment.paymentType = it
            dialog?.dismiss()
        }
        rvCurrency.layoutManager = LinearLayoutManager(rvCurrency.context)
        cancel.onClick {
            dialog?.dismiss()
        }
        dialog?.show()
    }

    override val layoutResId: Int
        get() = R.layout.report_booking_detail_frag

    override fun clearCache() {
    }

    /**
     * Shown only while the fragment has an activity; otherwise the error is dropped.
     */
    private fun showConnectionError() {
        activity?.let {
            showErrorMessage(it, R.string.error_connection, false)
        }
    }

    /**
     * Like showConnectionError, this does nothing when the fragment is detached.
     */
    private fun showNoFoundError() {
        activity?.let {
            showNotFoundMessage(it, R.string.no_found, false)
        }
    }
}
