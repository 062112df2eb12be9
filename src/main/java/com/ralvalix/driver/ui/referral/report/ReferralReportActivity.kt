/*
 * Shows the referral report screen by adding the lazily injected ReferralReportFragment to an
 * empty R.id.contentFrame, with the up button enabled. The companion's createIntent puts a
 * currency string in the launch intent and sets FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ralvalix.driver.ui.referral.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.FragmentUtils
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ReferralReportFragment
import unnamed.ReferralReportViewModel

class ReferralReportActivity : AppActivity2<ReferralReportViewModel>() {
    override val layoutId = R.layout.referral_report_act
    @JvmField
    @Inject
    var reportFragmentProvider: Lazy<ReferralReportFragment>? = null

    companion object {
        /**
         * Key under which createIntent stores the currency string.
         */
        private const val KEY_CURRENCY = "Currency"
        fun createIntent(context: Context, currency: String): Intent {
            return Intent(context, ReferralReportActivity::class.java).apply {
                // If this activity is already in the task, the activities above it are cleared.
                // With the standard launch mode, that instance is finished and started again with
                // the new intent instead of a second copy being stacked.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra(KEY_CURRENCY, currency)
            }
        }
    }

    override val viewModelClass: Class<ReferralReportViewModel> get() = ReferralReportViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeButtonEnabled(true)
        // Only adds when the frame is empty, so a fragment restored after recreation is kept as it
        // is.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = reportFragmentProvider?.get()
            FragmentUtils.addFragment(this, fragment as Fragment, R.id.contentFrame)
        }
    }
}
