/*
 * Hosts the cash wallet screen by attaching a lazily injected cash wallet fragment to the content
 * frame once per fresh start. The companion builds its launching intent with the clear-top flag.
 */
package com.ralvalix.driver.ui.wallets.cash_wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CashWalletFragment
import unnamed.CashWalletViewModel
import unnamed.FragmentUtils
import unnamed.WalletBalanceResponse

class CashWalletActivity:AppActivity2<CashWalletViewModel>() {

    override val viewModelClass: Class<CashWalletViewModel> get() {
     return   CashWalletViewModel::class.java
    }

    companion object Launcher{
        /**
         * The response may be null.
         */
        fun createIntent(context: Context, balanceResponse:WalletBalanceResponse?): Intent {
            val intent = Intent(context, CashWalletActivity::class.java)
            // This screen uses the "CashWalletBalance" key, not "WalletBalanceResponse" as the
            // list screen does for the same type, so readers must use this exact key.
            intent.putExtra("CashWalletBalance", balanceResponse)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    @JvmField
    @Inject
    var cashWalletFragment: Lazy<CashWalletFragment>? = null

    override val layoutId: Int get() {
        return R.layout.cash_wallet_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored on recreation already fills the frame, so get() and the add run only
        // when it is empty.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, cashWalletFragment?.get() as Fragment, R.id.contentFrame)
        }
    }


}
