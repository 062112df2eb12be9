/*
 * Hosts the trip detail screen for a schedule entry: ScheduleDetailViewModel and
 * schedule_detail_act, with a TripDetailFragment added once to contentFrame. createIntent carries
 * a trip id and an integer origin code.
 */
package com.ralvalix.driver.ui.schedule_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.ScheduleDetailViewModel
import unnamed.TripDetailFragment

class ScheduleDetailActivity:AppActivity2<ScheduleDetailViewModel>() {
    override val viewModelClass = ScheduleDetailViewModel::class.java
    override val layoutId = R.layout.schedule_detail_act

    @Inject lateinit var fragmentProvider: Lazy<TripDetailFragment>

    companion object ScheduleDetailNavigator {

        // from is stored as an Int extra, so it must be read with getIntExtra and a default.
        // tripId is stored as a String.
        fun createIntent(context:Context, tripId:String, from:Int): Intent {
            return Intent(context, ScheduleDetailActivity::class.java).apply {
                putExtra("tripId", tripId)
                putExtra("from", from)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeButtonEnabled(true)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // A null result means a first launch; a fragment restored after recreation is reused
        // instead.
        if (fragment == null) {
            FragmentUtils.addFragment(this, fragmentProvider.get(), R.id.contentFrame)
        }
    }
}
