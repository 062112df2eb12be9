/*
 * Hosts the cash wallet history screen by placing a lazily injected history fragment into the
 * content frame. There is no launcher, so no extras are set here.
 */
package com.ralvalix.driver.ui.wallets.cash_wallet.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CashHistoryViewModel
import unnamed.CashWalletHistoryFragment
import unnamed.FragmentUtils

class CashWalletHistoryActivity : AppActivity2<CashHistoryViewModel>() {

    @JvmField
    @Inject
    var cashWalletHistoryFragment: Lazy<CashWalletHistoryFragment>? = null

    override val viewModelClass: Class<CashHistoryViewModel> get() {
        return CashHistoryViewModel::class.java
    }

    override val layoutId: Int get() {
        return R.layout.cash_wallet_history_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment manager restores the fragment after recreation, so this check keeps a
        // second copy from being added.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, cashWalletHistoryFragment?.get() as Fragment, R.id.contentFrame)
        }
    }
}
