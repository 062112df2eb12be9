/*
 * Hosts a calendar screen that shares ScheduleViewModel with ScheduleActivity but uses
 * calendar_act and places a CalendarFragment in contentFrame. createIntent hands over a nested map
 * of departures and the date to select.
 */
package com.ralvalix.driver.ui.schedule.calendar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import java.util.Date
import java.util.HashMap
import javax.inject.Inject
import unnamed.CalendarFragment
import unnamed.FragmentUtils
import unnamed.ScheduleViewModel

class CalendarActivity : AppActivity2<ScheduleViewModel>() {
    override val viewModelClass = ScheduleViewModel::class.java
    override val layoutId = R.layout.calendar_act

    @Inject
    lateinit var fragmentProvider: Lazy<CalendarFragment>

    companion object CalendarNavigator {

        // HashMap and Date are Serializable, so the Serializable putExtra overload is used. Every
        // key and value inside the map must also be serializable, or writing the extras throws.
        fun createIntent(context:Context, map:HashMap<Any, HashMap<Any, Any>>?, selectDate:Date): Intent {
            return Intent(context, CalendarActivity::class.java).apply {
                // The map is stored under "departure", not under its parameter name.
                putExtra("departure", map)
                putExtra("selectDate", selectDate)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeButtonEnabled(true)
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // The fragment is added only when contentFrame is empty, so recreation keeps the restored
        // one.
        if (fragment == null) {
            FragmentUtils.addFragment(this, fragmentProvider.get(), R.id.contentFrame)
        }
    }

}
