/*
 * Shows a week of earnings as a hand-built bar chart. onViewCreated wires the period buttons and
 * the links, then calls loadReport. loadReport works out the Monday-to-Sunday range from
 * weeksBack, observes the presenter's earnings for it and hands each reply to showReport.
 * showReport keeps the reply in report, which openEarnings needs, fills the totals and rebuilds
 * the bars through drawChart. Tapping a bar places one shared ValueMarkerView over it, and a load
 * counter drops replies that belong to a superseded period.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IDataSet
import com.ralvalix.driver.ui.history.HistoryActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity
import com.woma.driver.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * The report tab of the main screen (tab 2): the week's earnings from the report server
 * (observeEarnings, statistics on), one bar per day with the day's value in a ValueMarkerView
 * when tapped, and the links to the earnings detail, booking report, settlement history and trip history.
 */
class ReportFragment @Inject constructor() : BaseFragment<MainViewModel>() {

    /** One data set: the days of the period, x = day index, y = that day's total earning. */
    class StatisticDataSet(val entries: List<Entry>, val labels: List<String>) : IDataSet<Entry>

    class ReportChartData(sets: List<StatisticDataSet>) : EntryDataSetBase<StatisticDataSet>(sets)

    override val layoutResId: Int get() = R.layout.report_home_frag

    /** 0 = this week, 1 = last week. */
    private var weeksBack = 0
    /**
     * The last reply shown, null until one arrives; while it is null the earnings button is
     * disabled and openEarnings does nothing.
     */
    private var report: Response? = null
    /**
     * The single value popup in the chart frame; drawChart takes it out so a redraw never leaves
     * it over bars that are gone.
     */
    private var marker: ValueMarkerView? = null
    /**
     * Counts loads; each loadReport takes the next number, and an observer draws only while its
     * number is still the latest.
     */
    private var reportRequest = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any checked id other than last week's means this week.
        view.requireViewById<RadioGroup>(R.id.rdgReportPeriod).setOnCheckedChangeListener { _, checkedId ->
            weeksBack = if (checkedId == R.id.rdbLastWeek) 1 else 0
            loadReport()
        }
        view.requireViewById<Button>(R.id.btnReportEarnings).setOnClickListener { openEarnings() }
        view.requireViewById<Button>(R.id.btnReportBookings).setOnClickListener {
            startActivity(ReportBookingDetailActivity.createIntent(requireContext(), currencyIso()))
        }
        view.requireViewById<Button>(R.id.btnReportSettlement).setOnClickListener {
            startActivity(ReportSettlementActivity.createIntent(requireContext(), currencyIso()))
        }
        // The trip history (receipts of each service).
        view.requireViewById<Button>(R.id.btnReportHistory).setOnClickListener {
            startActivity(HistoryActivity.createIntent(requireContext()))
        }
        loadReport()
    }

    /**
     * Push deep links "report?type=..." land here: "earning" opens the earnings detail, "booking"
     * the booking report, "settlement" the settlement history; anything else reloads the tab.
     */
    fun handleAction(type: String?) {
        // Returning early keeps loadReport's requireView from throwing when this is called without
        // a view.
        if (view == null) return
        when (type) {
            "earning", "earnings" -> openEarnings()
            "booking", "bookings" -> view?.findViewById<Button>(R.id.btnReportBookings)?.performClick()
            "settlement" -> view?.findViewById<Button>(R.id.btnReportSettlement)?.performClick()
            else -> loadReport()
        }
    }

    /**
     * An empty ISO when there is no presenter or no current currency; showReport trims away the
     * space this leaves.
     */
    private fun currencyIso(): String = presenter?.getCurrentCurrency()?.iso ?: ""

    /** Monday 00:00:00 to Sunday 23:59:59 of the chosen week, as the report server reads them. */
    private fun period(): Pair<Date, Date> {
        val cal = Calendar.getInstance()
        // The first day of the week is set before DAY_OF_WEEK, so on a Sunday the chosen Monday is
        // six days earlier rather than the next day.
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Example: on a Wednesday with weeksBack 1, this moves from this week's Monday 00:00:00 to
        // the previous week's Monday.
        cal.add(Calendar.WEEK_OF_YEAR, -weeksBack)
        val start = cal.time
        cal.add(Calendar.DAY_OF_YEAR, 7)
        // Seven days on, then one second back, gives Sunday 23:59:59 of the same week.
        cal.add(Calendar.SECOND, -1)
        return start to cal.time
    }

    private fun loadReport() {
        val presenter = presenter ?: return
        val (start, end) = period()
        // The request uses Locale.US so its digits stay ASCII whatever the device language; the
        // range shown uses the device locale.
        val api = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val shown = SimpleDateFormat("dd/MM", Locale.getDefault())
        requireView().requireViewById<TextView>(R.id.tvReportRange).text =
            getString(R.string.report_home_range, shown.format(start), shown.format(end))
        // Captured here so the observer below can compare it with the latest load when its reply
        // comes.
        val request = ++reportRequest
        // The last argument asks for the per-day statistics the chart is built from.
        presenter.observeEarnings(api.format(start), api.format(end), presenter.getDriverId(), currencyIso(), true)
            .observe(viewLifecycleOwner) { result -> if (request == reportRequest) showReport(result?.response) }
    }

    private fun showReport(response: Response?) {
        report = response
        val root = view ?: return
        val iso = currencyIso()
        root.requireViewById<TextView>(R.id.tvReportTotal).text =
            "${response?.totalEarning ?: "0"} $iso".trim()
        root.requireViewById<TextView>(R.id.tvReportGross).text =
            getString(R.string.report_home_gross, "${response?.grossEarning ?: "0"} $iso".trim())
        root.requireViewById<TextView>(R.id.tvReportRides).text =
            getString(R.string.report_home_rides, response?.totalRides ?: "0")
        val statistics = response?.statistics.orEmpty()
        root.requireViewById<View>(R.id.tvReportEmpty).visibility =
            if (statistics.isEmpty()) View.VISIBLE else View.GONE
        root.requireViewById<Button>(R.id.btnReportEarnings).isEnabled = response != null
        // x is the position in statistics, so the bars and their day labels keep the server's
        // order.
        val entries = statistics.mapIndexed { i, s -> Entry(i.toFloat(), s.totalEarning) }
        drawChart(ReportChartData(listOf(StatisticDataSet(entries, statistics.map { it.dayOfWeek }))), iso)
    }

    /** One bar per entry, its height in proportion to the largest value; a tap shows the value. */
    private fun drawChart(data: ReportChartData, iso: String) {
        val root = view ?: return
        val chart = root.requireViewById<FrameLayout>(R.id.flReportChart)
        val bars = root.requireViewById<LinearLayout>(R.id.llReportBars)
        val days = root.requireViewById<LinearLayout>(R.id.llReportDays)
        bars.removeAllViews()
        days.removeAllViews()
        marker?.let { chart.removeView(it) }
        marker = null
        // With no data set the chart stays empty, because bars, labels and marker were already
        // cleared above.
        val set = data.dataSets.firstOrNull() ?: return
        // The largest value is the full height; when every value is 0 or there are none it is 1,
        // so nothing divides by zero.
        val max = set.entries.maxOfOrNull { it.y }?.takeIf { it > 0f } ?: 1f
        val chartHeight = chart.layoutParams.height
        // A 4 dp margin on each side of a bar, converted to pixels.
        val gap = (4 * resources.displayMetrics.density).toInt()
        set.entries.forEachIndexed { i, entry ->
            val bar = View(requireContext())
            bar.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.holo_green_dark))
            // Example: a 200 px frame with a largest value of 50 gives a bar of 80 px for a value
            // of 20.
            val params = LinearLayout.LayoutParams(0, (chartHeight * entry.y / max).toInt(), 1f)
            params.setMargins(gap, 0, gap, 0)
            bars.addView(bar, params)
            bar.setOnClickListener { showMarker(chart, bar, entry, iso) }
            val label = TextView(requireContext())
            label.text = set.labels.getOrNull(i) ?: ""
            label.textAlignment = View.TEXT_ALIGNMENT_CENTER
            days.addView(label, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun showMarker(chart: FrameLayout, bar: View, entry: Entry, iso: String) {
        // The marker is created and added to the frame on the first tap only, then reused.
        val view = marker ?: ValueMarkerView(requireContext(), iso).also {
            chart.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT))
            marker = it
        }
        // Data set index 0, the only set the chart has.
        view.refreshContent(entry, Highlight(entry.x, entry.y, 0))
        val offset = view.offset
        // The bar's centre plus the marker's own offset; vertically, the bar's top plus that
        // offset.
        view.translationX = bar.left + bar.width / 2f + offset.x
        view.translationY = bar.top + offset.y
    }

    private fun openEarnings() {
        // Nothing opens before a reply has arrived.
        val response = report ?: return
        startActivity(EarningActivity.createIntent(requireContext(), response,
            getString(R.string.report_home_earnings), currencyIso()))
    }
}
