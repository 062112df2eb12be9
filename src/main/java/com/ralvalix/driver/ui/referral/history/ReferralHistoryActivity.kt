/*
 * Shows the referral history screen with the up button enabled. It adds the lazily injected
 * ReferralHistoryFragment to R.id.contentFrame only when the frame holds no fragment yet.
 */
package com.ralvalix.driver.ui.referral.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.FragmentUtils
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ReferralHistoryFragment
import unnamed.ReferralHistoryViewModel

class ReferralHistoryActivity : AppActivity2<ReferralHistoryViewModel>() {
    override val layoutId = R.layout.referral_history_act

    @JvmField
    @Inject
    var historyFragmentProvider: Lazy<ReferralHistoryFragment>? = null

    override val viewModelClass: Class<ReferralHistoryViewModel> get() = ReferralHistoryViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeButtonEnabled(true)
        // After a configuration change the restored fragment fills the frame, so this add is
        // skipped and no second copy appears.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = historyFragmentProvider?.get()
            FragmentUtils.addFragment(this, fragment as Fragment, R.id.contentFrame)
        }
    }
}
