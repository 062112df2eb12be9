/*
 * Hosts the referral report detail screen: the base class is set up with ReferralPresenter and the
 * referral_report_detail_act layout, then a single ReferralReportDetailFragment is placed in
 * contentFrame. Callers build the launch Intent with createIntent, which carries the selected
 * ReferralReport.
 */
package com.ralvalix.driver.ui.referral.report_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.ReferralPresenter
import unnamed.ReferralReport
import unnamed.ReferralReportDetailFragment

class ReferralReportDetailActivity: AppActivity2<ReferralPresenter>(){
    override val viewModelClass = ReferralPresenter::class.java
    override val layoutId = R.layout.referral_report_detail_act

    /**
     * Dagger's Lazy defers building the fragment until get() is called, so none is created when
     * one was restored.
     */
    @Inject lateinit var fragmentProvider: Lazy<ReferralReportDetailFragment>

    companion object ReferralReportDetailNavigator {

        fun createIntent(context:Context, intentReferralReport: ReferralReport): Intent {
            return Intent(context, ReferralReportDetailActivity::class.java).apply {
                // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the
                // activities above it are finished instead of a second copy being stacked.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // ReferralReport must be Parcelable or Serializable for this putExtra overload,
                // and readers must use this exact key.
                this.putExtra("intentReferralReport", intentReferralReport)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setHomeButtonEnabled(true)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)

        // After recreation the fragment manager restores the earlier fragment here, so adding only
        // on null avoids a duplicate.
        if (fragment == null) {
            FragmentUtils.addFragment(this, fragmentProvider.get(), R.id.contentFrame)
        }
    }
}
