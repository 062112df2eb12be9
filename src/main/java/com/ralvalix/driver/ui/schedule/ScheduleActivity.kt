/*
 * Hosts the schedule screen with ScheduleViewModel and schedule_act, adding one ScheduleFragment
 * to contentFrame on first creation. createIntent passes an optional RouteModel, and the home
 * button is enabled after the base onCreate.
 */
package com.ralvalix.driver.ui.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.RouteModel
import unnamed.ScheduleFragment
import unnamed.ScheduleViewModel

class ScheduleActivity:AppActivity2<ScheduleViewModel>() {
    override val viewModelClass = ScheduleViewModel::class.java
    override val layoutId = R.layout.schedule_act

    companion object ScheduleNavigator {

        /**
         * routeModel may be null, and putExtra then stores a null value, so a reader sees null
         * both when the key is absent and when it was given null.
         */
        fun createIntent(context:Context, routeModel:RouteModel?): Intent {
            return Intent(context, ScheduleActivity::class.java).apply {
                putExtra("routeModel", routeModel)
            }
        }
    }
    @Inject
    lateinit var fragmentProvider: Lazy<ScheduleFragment>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeButtonEnabled(true)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)

        // The add is skipped when a ScheduleFragment was restored after recreation.
        if (fragment == null) {
            FragmentUtils.addFragment(this, fragmentProvider.get(), R.id.contentFrame)
        }
    }
}
