/*
 * Hosts the banking-info fragment in the content frame and, on a first launch opened from a
 * notification, asks the presenter to report the campaign id. The fragment comes from the injected
 * lazy provider only when the container is empty, so a recreated activity keeps the fragment the
 * fragment manager restored.
 */
package com.ralvalix.driver.ui.banking_info

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BankingInfoFragment
import unnamed.BankingInfoViewModel
import unnamed.addFragment

class BankingInfoActivity : AppActivity2<BankingInfoViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<BankingInfoFragment>? = null

    override val viewModelClass get() = BankingInfoViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }

        // Track the campaign only when the screen was opened from a notification
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // savedInstanceState is null only on the first creation, so a rotation or restore does not
        // report the same campaign again.
        if (savedInstanceState == null && isFromNotification) {
            if (campaignId == null || campaignId.isEmpty()) {
                return
            }

            presenter?.callApiTrackNotify(campaignId)
        }
    }

    override val layoutId: Int
        get() = R.layout.banking_info_act
}
