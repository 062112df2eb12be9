/*
 * Hosts the trip requests list: the base setup runs with ListRequestsTripViewModel and
 * list_requests_trip_act, then one TripRequestsFragment is added to contentFrame unless one is
 * already there. createIntent carries the RouteModel.
 */
package com.ralvalix.driver.ui.request_trip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.ListRequestsTripViewModel
import unnamed.RouteModel
import unnamed.TripRequestsFragment

class ListRequestsTripActivity : AppActivity2<ListRequestsTripViewModel>() {
    override val viewModelClass = ListRequestsTripViewModel::class.java
    override val layoutId = R.layout.list_requests_trip_act

    @Inject
    lateinit var fragmentProvider: Lazy<TripRequestsFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)

        // A null result means a fresh start; on recreation the restored fragment is kept.
        if (fragment == null) {
            FragmentUtils.addFragment(this, fragmentProvider.get(), R.id.contentFrame)
        }
    }

    companion object ListRequestsTripNavigator {
        fun createIntent(context: Context, routeModel: RouteModel): Intent {
            return Intent(context, ListRequestsTripActivity::class.java).apply {
                // The upper-case key "ROUTE_MODEL" differs from the "routeModel" key used by
                // ScheduleActivity, so each reader must match its key exactly.
                putExtra("ROUTE_MODEL", routeModel)
            }
        }
    }
}
