/*
 * Hosts the booking detail report screen. On first creation it places the Dagger-provided fragment
 * in contentFrame, and createIntent builds the Intent that opens it with a currency extra.
 */
package com.ralvalix.driver.ui.main.reports.report_booking_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.addFragment
import unnamed.ReportBookingDetailFragment
import unnamed.ReportBookingDetailViewModel

class ReportBookingDetailActivity : AppActivity2<ReportBookingDetailViewModel>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<ReportBookingDetailFragment>? = null

    override val viewModelClass get() = ReportBookingDetailViewModel::class.java
    override val layoutId: Int = R.layout.report_booking_detail_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the FragmentManager reattaches the previous fragment, so
        // the add runs only when the container is empty and no duplicate is stacked.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentLazy?.get()
            addFragment(fragment as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun createIntent(context: Context, currency: String?): Intent {
            val intent = Intent(context, ReportBookingDetailActivity::class.java)
            // CLEAR_TOP closes any activities above an existing instance in the task instead of
            // adding another copy. A null currency is stored as a null extra.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("Currency", currency)
            return intent
        }

    }
}
