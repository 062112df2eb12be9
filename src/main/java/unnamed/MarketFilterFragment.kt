/*
 * Runs a filter screen where a driver picks operation zones, a date range and, when the presenter
 * reports location sharing, service and extra-requirement options, then hands the result back to
 * the calling activity. The working zones and dates come from loadSetting, which fills them from
 * the injected FilterModel's current setting; the chip rows, zone list and date picker all read
 * and change those same lists in place. The mode value decides whether the zone section or the
 * date section is shown. Apply or Save packs the lists into a DriverSetting under the
 * "newFilterModel" extra with RESULT_OK, while back navigation ends with RESULT_CANCELED.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.timessquare.CalendarPickerView
import com.woma.driver.R
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import javax.inject.Inject
import kotlinx.android.synthetic.main.market_filter_frag.*
import unnamed.ZoneResponse.Zone

class MarketFilterFragment @Inject constructor() : BaseFragment<MainViewModel>() {

    /**
     * Read with !! in onCreateOptionsMenu and isLoadingEnabled, so injection must have set it
     * before the menu is built or back is handled.
     */
    @Inject
    @JvmField
    var filterModel: FilterModel? = null

    /**
     * The four menu fields stay null until onCreateOptionsMenu runs, so every ?. visibility change
     * before that does nothing.
     */
    private var menuSave: MenuItem? = null
    private var menuReset: MenuItem? = null
    private var menuAll: MenuItem? = null
    private var menuClear: MenuItem? = null
    private lateinit var adapterZones: ListZoneAdapter
    /**
     * Replaced by loadSetting with the lists from the current setting; later edits change these
     * lists in place.
     */
    private var selectedDates = arrayListOf<Date>()
    private var zones = arrayListOf<Zone>()
    private var serviceNames = arrayListOf<String>()
    private var addlNames = arrayListOf<String>()

    override val layoutResId: Int get() {
        return R.layout.market_filter_frag
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        this.serviceNames = arrayListOf(
            getString(R.string.book_city),
            getString(R.string.book_delivery),
            getString(R.string.shop_for_you)
        )

        this.addlNames = arrayListOf(
            getString(R.string.cash_on_delivery),
            getString(R.string.cash_on_pickup)
        )
        // loadSetting must run first: the date picker and zone chips below read the zones and
        // selectedDates it sets, and without a current setting the screen closes at once.
        if (loadSetting()) {
            activity?.finish()
            return
        }
        // The service and extra chips are only built here, so every later positional lookup in
        // those rows relies on the same sharing check.
        if (presenter!!.isSharingLocation()) {
            viewServices.show()
            viewAddlRequire.show()
            refreshServiceChips()
            refreshAddlChips()
        }
        setupDatePicker()
        refreshZoneChips()
        btnApply.setClickListener {
            val newDriverSetting = DriverSetting()
            newDriverSetting.zones = zones
            newDriverSetting.arrayDate = selectedDates
            // Only selected zones are sent to the presenter; a zone with a null id is passed as an
            // empty string.
            val z = zones.filter { it.isCurrentZone == true }.map { it._id ?: "" }
            // This runs before the service check, so the presenter already holds the new zones
            // even when the empty-service toast stops the apply.
            presenter!!.setZones(z.toCollection(ArrayList()))
            if (presenter!!.isSharingLocation()) {
                val arrayService = buildServiceSettings()
                val arrayAddl = buildAddlSettings()
                val trueServices = arrayService.filter { it.enable == true }
                // At least one service must stay enabled; with all three unchecked the toast shows
                // and the screen stays open.
                if (trueServices.isEmpty()) {
                    activity?.let { it.showToast(R.string.service_empty, true) }
                    return@setClickListener
                }
                newDriverSetting.arrayServices = arrayService
                newDriverSetting.arrayAddl = arrayAddl
                presenter!!.setAddons(arrayAddl)
                presenter!!.setServices(arrayService)
            }
            val intent = Intent()
            intent.putExtra("newFilterModel", newDriverSetting)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    /**
     * Reads the three service chips by position, so child 0, 1 and 2 must stay in the order of
     * serviceNames: city maps to "transport", delivery to "delivery", shop-for-you to
     * "shopForYou". The list always has three entries, checked or not.
     */
    private fun buildServiceSettings(): ArrayList<FilterOption> {
        val list = arrayListOf<FilterOption>()
        val tvIsCity = chipTagServices.getChildAt(0).findViewById<CheckBox>(R.id.tvName)
        if (tvIsCity.isChecked) {
            list.add(FilterOption("transport", true))
        } else {
            list.add(FilterOption("transport", false))
        }
        val tvIsDelivery = chipTagServices.getChildAt(1).findViewById<CheckBox>(R.id.tvName)
        if (tvIsDelivery.isChecked) {
            list.add(FilterOption("delivery", true))
        } else {
            list.add(FilterOption("delivery", false))
        }
        val tvIsShopForYou = chipTagServices.getChildAt(2).findViewById<CheckBox>(R.id.tvName)
        if (tvIsShopForYou.isChecked) {
            list.add(FilterOption("shopForYou", true))
        } else {
            list.add(FilterOption("shopForYou", false))
        }
        return list
    }

    /**
     * Same positional scheme as buildServiceSettings: child 0 follows the first addlNames entry
     * and gives "cashOnDelivery", child 1 gives "cashOnPickUp".
     */
    private fun buildAddlSettings(): ArrayList<FilterOption> {
        val list = arrayListOf<FilterOption>()
        val cb = chipTagAddlRequire.getChildAt(0).findViewById<CheckBox>(R.id.tvName)
        if (cb.isChecked) {
            list.add(FilterOption("cashOnDelivery", true))
        } else {
            list.add(FilterOption("cashOnDelivery", false))
        }

        val cb2 = chipTagAddlRequire.getChildAt(1).findViewById<CheckBox>(R.id.tvName)
        if (cb2.isChecked) {
            list.add(FilterOption("cashOnPickUp", true))
        } else {
            list.add(FilterOption("cashOnPickUp", false))
        }

        return list
    }

    private fun setupDatePicker() {
        val startDate = DateTime.now(DateTimeZone.UTC).toDate()
        // The picker's last date is exclusive: the day after today plus 6.
        val endDate = DateTime.now(DateTimeZone.UTC).plusDays(7).toDate()
        val picker = pickerDate
            .init(startDate, endDate)

        picker.inMode(CalendarPickerView.SelectionMode.RANGE)

        // Stored dates that fall outside the picker's days are dropped
        val firstDay = DateTime(startDate).withTimeAtStartOfDay().toDate()
        // Both bounds are cut to the start of their day in Joda's default zone. If now falls on
        // the 10th, the bounds are the 10th and the 17th, so a stored date on the 16th stays and
        // one on the 17th or the 9th is removed.
        val lastDayExclusive = DateTime(endDate).withTimeAtStartOfDay().toDate()
        selectedDates.removeAll { it.before(firstDay) || !it.before(lastDayExclusive) }

        // Without stored dates, select the coming week
        if (selectedDates.isEmpty()) {
            // Today and today plus 6 days, e.g. the 10th and the 16th, which in range mode gives a
            // seven-day span.
            val selectedDate = arrayListOf<Date>().apply {
                add(DateTime.now(DateTimeZone.UTC).toDate())
                add(DateTime.now(DateTimeZone.UTC).plusDays(6).toDate())
            }
            picker.withSelectedDates(selectedDate)
            selectedDates.addAll(selectedDate)
        } else {
            if (selectedDates.size == 1) {
                // A single stored date is passed to the single-date call rather than the list
                // form.
                picker.withSelectedDate(selectedDates[0])
            } else {
                picker.withSelectedDates(selectedDates)
            }
        }

        pickerDate.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                // Each picked date is appended, so selectedDates builds up the picks in the order
                // they arrive.
                selectedDates.add(date)
            }

            override fun onDateUnselected(date: Date) {
                selectedDates.clear()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSave -> {
                saveFilter()
                return true
            }
            R.id.actionReset -> {
                resetZones()
                return true
            }
            R.id.actionAll -> {
                selectAllZones()
                return true
            }
            R.id.actionClear -> {
                clearAllZones()
                return true
            }
        }
        // Any item not matched above goes through the same back handling as isLoadingEnabled
        // before the default handling runs.
        isLoadingEnabled()
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save_filter_all, menu)
        menuSave = menu.findItem(R.id.actionSave)
        menuReset = menu.findItem(R.id.actionReset)
        menuAll = menu.findItem(R.id.actionAll)
        menuClear = menu.findItem(R.id.actionClear)

        // Mode 1 shows the zone section with Reset; any other mode shows the date section with
        // Save.
        when (filterModel!!.mode) {
            1 -> {
                viewZone.show()
                viewCustomDate.hide()
                menuReset?.isVisible = true
            }
            else -> {
                menuSave?.isVisible = true
                viewZone.hide()
                viewCustomDate.show()
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    @SuppressLint("InflateParams")
    private fun refreshZoneChips() {
        // The change-zone button is always added first, so zone chips start at child index 1.
        chipTag.removeAllViews()
        val zonesSelected = zones.filter { it.isCurrentZone == true }
        val tvNew = layoutInflater.inflate(R.layout.button_change, null, false) as LinearLayout

        val tvChangeZone = tvNew.findViewById<View>(R.id.tvChangeZone)
        tvChangeZone.setClickListener {
            showZoneSelection()
        }
        chipTag.addView(tvNew)

        for (a in zonesSelected) {
            val tv = layoutInflater.inflate(
                R.layout.zone_selected_item,
                null,
                false
            ) as ConstraintLayout

            val tvZone = tv.findViewById<TextView>(R.id.tvZone)
            val imvClose = tv.findViewById<ImageView>(R.id.imvClose)
            tvZone.text = a.zoneName
            tvZone.setTextColor(ContextCompat.getColor(activity!!, R.color.white))

            // Tapping a chip deselects its zone, as long as at least one stays selected
            tv.setClickListener {
                if (selectedZoneList.size > 1) {
                    a.isCurrentZone = false
                    chipTag.removeView(tv)
                    // Once one zone is left its chip sits at child 1, right after the button, and
                    // its close icon is hidden so the last zone cannot be removed. Example: with
                    // two selected, tapping one clears its flag, drops it, and hides the close
                    // icon on the remaining chip.
                    if (selectedZoneList.size == 1) {
                        chipTag.getChildAt(1).findViewById<View>(R.id.imvClose).hide()
                    } else {
                        imvClose?.show()
                    }
                }
            }

            // Checked against the full selection while building, so with a single selected zone
            // its chip is shown without a close icon.
            if (selectedZoneList.size == 1) {
                imvClose?.hide()
            } else {
                imvClose?.show()
            }
            chipTag.addView(tv)
        }
    }

    @SuppressLint("InflateParams")
    private fun refreshServiceChips() {
        chipTagServices.removeAllViews()
        for (a in serviceNames) {
            val tv = layoutInflater.inflate(
                R.layout.tag_item,
                null,
                false
            ) as ConstraintLayout

            val cb = tv.findViewById<TextView>(R.id.tvName)
            cb.text = a

            chipTagServices.addView(tv)
        }

        // Stored flags are matched to chips by index, so the stored list must follow the
        // serviceNames order; a null flag shows as unchecked.
        filterModel?.currentSetting?.arrayServices?.forEachIndexed { i, s ->
            val cb = chipTagServices.getChildAt(i).findViewById<CheckBox>(R.id.tvName)
            cb.isChecked = s.enable ?: false
        }
    }

    @SuppressLint("InflateParams")
    private fun refreshAddlChips() {
        chipTagAddlRequire.removeAllViews()
        for (a in addlNames) {
            val tv = layoutInflater.inflate(
                R.layout.tag_item,
                null,
                false
            ) as ConstraintLayout

            val cb = tv.findViewById<TextView>(R.id.tvName)
            cb.text = a


            tv.setClickListener({

            })

            chipTagAddlRequire.addView(tv)
        }

        // Same index matching as the service chips, in addlNames order.
        filterModel?.currentSetting?.arrayAddl?.forEachIndexed { i, s ->
            val cb = chipTagAddlRequire.getChildAt(i).findViewById<CheckBox>(R.id.tvName)
            cb.isChecked = s.enable ?: false
        }
    }

    private fun selectAllZones() {
        zones.forEach { z: Zone -> z.isCurrentZone = true }
        // Needs adapterZones to exist; setupZoneList creates it when the zone list is opened.
        adapterZones.notifyDataSetChanged()
        menuAll?.isVisible = false
        menuClear?.isVisible = true
    }

    private fun clearAllZones() {
        zones.forEach { z: Zone -> z.isCurrentZone = false }
        adapterZones.notifyDataSetChanged()
        menuAll?.isVisible = true
        menuClear?.isVisible = false
    }

    /**
     * Throws away unsaved edits by reloading the current setting, then marks every zone selected
     * whatever the stored flags were. The loadSetting result is ignored here.
     */
    private fun resetZones() {
        loadSetting()
        zones.forEach { z: Zone -> z.isCurrentZone = true }
        // The zone list may never have been opened, in which case no adapter exists yet.
        if (this::adapterZones.isInitialized) {
            adapterZones.notifyDataSetChanged()
        }
        refreshZoneChips()
        if (presenter!!.isSharingLocation()) {
            // Reset leaves every service checked and every extra requirement unchecked.
            checkAllServiceChips()
            uncheckAddlChips()
        }
    }

    private fun uncheckAddlChips() {
        addlNames.forEachIndexed { i, s ->
            val cb = chipTagAddlRequire.getChildAt(i).findViewById<CheckBox>(R.id.tvName)
            cb.isChecked = false
        }
    }

    private fun checkAllServiceChips() {
        serviceNames.forEachIndexed { i, s ->
            val cb = chipTagServices.getChildAt(i).findViewById<CheckBox>(R.id.tvName)
            cb.isChecked = true
        }
    }

    private fun setupZoneList() {
        lvZones.show()
        lvZones?.let { rv ->
            rv.layoutManager = LinearLayoutManager(rv.context)
            // A new adapter is built on each call over the same zones list; its callback writes
            // the tap straight into the zone's flag and swaps All and Clear to match.
            rv.adapter = ListZoneAdapter(zones) { pos, isSelected ->
                zones[pos].isCurrentZone = isSelected
                if (areAllZonesChecked()) {
                    menuAll?.isVisible = false
                    menuClear?.isVisible = true
                } else {
                    menuAll?.isVisible = true
                    menuClear?.isVisible = false
                }
            }
            adapterZones = rv.adapter as ListZoneAdapter
        }
    }

    /**
     * Swaps the filter view for the zone list and leaves only the All action visible.
     */
    private fun showZoneSelection() {
        setupZoneList()
        setActivityTitle(getString(R.string.operation_zone))
        menuAll?.isVisible = true
        menuReset?.isVisible = false
        menuClear?.isVisible = false
        menuSave?.isVisible = false
        viewListZone.show()
        viewZone.hide()
    }

    // Back navigation: an open zone list returns to the filter first, otherwise the screen closes
    override fun isLoadingEnabled(): Boolean {
        when (filterModel!!.mode) {
            1 -> {
                if (viewListZone.isShown) {
                    // With no zone selected, back shows a warning and keeps the list open instead
                    // of leaving.
                    if (selectedZoneList.isNotEmpty()) {
                        setActivityTitle(getString(R.string.marketplace_filter_title))
                        menuAll?.isVisible = false
                        menuClear?.isVisible = false
                        menuReset?.isVisible = true
                        menuSave?.isVisible = false
                        refreshZoneChips()
                        viewListZone.hide()
                        viewZone.show()
                    } else {
                        activity?.let { it.showToast(R.string.warning_select_zone, false) }
                    }
                } else {
                    activity?.setResult(Activity.RESULT_CANCELED, Intent())
                    activity?.finish()
                }
            }
            else -> {
                activity?.setResult(Activity.RESULT_CANCELED, Intent())
                activity?.finish()
            }
        }
        // Always reports the event as handled, whichever branch ran.
        return true
    }

    // Returns true when there is no current setting to work on
    private fun loadSetting(): Boolean {
        // When a value comes back, zones and selectedDates take its lists and false is returned; a
        // null current setting or a null result gives true.
        CopyUtils.deepCopy(filterModel?.currentSetting)?.let { dc ->
            zones = dc.zones
            selectedDates = dc.arrayDate
            return false
        } ?: run {
            return true
        }
    }

    /**
     * Unlike the apply button, this sends nothing to the presenter and does not require an enabled
     * service. All zones go back with their flags, not just the selected ones.
     */
    private fun saveFilter() {
        val newDriverSetting = DriverSetting()
        newDriverSetting.arrayDate = selectedDates
        newDriverSetting.zones = zones
        if (presenter!!.isSharingLocation()) {
            newDriverSetting.arrayServices = buildServiceSettings()
            newDriverSetting.arrayAddl = buildAddlSettings()
        }
        val intent = Intent()
        intent.putExtra("newFilterModel", newDriverSetting)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Rebuilt as a new list on every read, so it always reflects the current flags.
     */
    private val selectedZoneList: ArrayList<Zone>
        get() = zones.filterTo(ArrayList()) { it.isCurrentZone == true }

    /**
     * Only an explicit false counts as unchecked: zones flagged true, e.g. [true, true], give
     * true, while [true, false] gives false. A null flag is treated as checked.
     */
    private fun areAllZonesChecked(): Boolean {
        return !zones.any { it.isCurrentZone == false }
    }
}
