/*
 * Shows the referral screen by adding the injected ReferralFragment to an empty R.id.contentFrame.
 * When the screen is opened from a notification that carries a campaign id, it also reports that
 * campaign through the presenter.
 */
package com.ralvalix.driver.ui.referral

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.FragmentUtils
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ReferralFragment
import unnamed.ReferralViewModel

class ReferralActivity : AppActivity2<ReferralViewModel>() {
    override val layoutId = R.layout.referral_act

    @JvmField
    @Inject
    var referralFragmentProvider: Lazy<ReferralFragment>? = null

    override val viewModelClass: Class<ReferralViewModel> get() = ReferralViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setHomeButtonEnabled(true)
            // Skipped when a restored fragment already fills the frame, which avoids a duplicate
            // after recreation.
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                val fragment = referralFragmentProvider?.get()
                FragmentUtils.addFragment(this, fragment as Fragment, R.id.contentFrame)
            }

        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")

        // Runs only on first creation and only with a non-empty campaignId, so recreating the
        // screen never reports the same campaign again.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {

            presenter?.callApiTrackNotify(campaignId)

        }

    }


}
