/*
 * Hosts the wallet list screen by placing a lazily injected list fragment into the content frame.
 * The companion builds the launching intent with an optional balance response and the clear-top
 * flag. On first creation after a notification launch, onCreate also reports the campaign id
 * through the presenter.
 */
package com.ralvalix.driver.ui.wallets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.ListWalletsFragment
import unnamed.WalletBalanceViewModel
import unnamed.WalletBalanceResponse

class ListWalletsActivity : AppActivity2<WalletBalanceViewModel>() {

    companion object Launcher {
        /**
         * Puts the response under the "WalletBalanceResponse" key; a null response is stored as a
         * null extra. The clear-top flag closes any activities above an existing instance in the
         * task.
         */
        fun createIntent(context: Context, balanceResponse: WalletBalanceResponse?): Intent {
            val intent = Intent(context, ListWalletsActivity::class.java)
            intent.putExtra("WalletBalanceResponse", balanceResponse)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    override val viewModelClass: Class<WalletBalanceViewModel> get() {
        return WalletBalanceViewModel::class.java
    }

    /**
     * Lazy defers building the fragment until get() is called, and get() is only called when the
     * container is empty.
     */
    @JvmField
    @Inject
    var listWalletsFragment: Lazy<ListWalletsFragment>? = null

    override val layoutId: Int get() {
        return R.layout.list_wallets_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores the fragment already in the frame, so
        // adding only when none is found avoids stacking a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, listWalletsFragment?.get() as Fragment, R.id.contentFrame)
        }
        intent?.let { intent ->
            val isFromNotification =
                intent.getBooleanExtra("is_from_notification", false)
            val campaignId = intent.getStringExtra("campaignId")
            if (savedInstanceState == null && isFromNotification)
                // Tracked only for notification launches with a non-empty campaign id, and not
                // again on recreation, though the intent is kept.
                if (!campaignId.isNullOrEmpty()) presenter?.callApiTrackNotify(campaignId)
        }
    }

}
