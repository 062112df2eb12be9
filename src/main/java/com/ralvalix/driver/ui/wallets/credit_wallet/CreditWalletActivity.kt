/*
 * Hosts the credit wallet screen, which shows a lazily injected MoreWalletFragment in the
 * more_wallet_act layout. The companion passes optional credit wallet data through the launching
 * intent. onCreate calls startServiceNotRunning before the fragment is attached.
 */
package com.ralvalix.driver.ui.wallets.credit_wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CreditWalletData
import unnamed.CreditWalletViewModel
import unnamed.FragmentUtils
import unnamed.MoreWalletFragment

class CreditWalletActivity: AppActivity2<CreditWalletViewModel>(){

    override val viewModelClass: Class<CreditWalletViewModel> get() {
        return CreditWalletViewModel::class.java
    }

    companion object Launcher{
        /**
         * Stores the data under "CreditWalletBalance", and the clear-top flag closes activities
         * above an existing instance.
         */
        fun createIntent(context: Context, creditWalletData: CreditWalletData?): Intent {
            val intent = Intent(context, CreditWalletActivity::class.java)
            intent.putExtra("CreditWalletBalance",creditWalletData)
            intent.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    override val layoutId: Int get() {
        return R.layout.more_wallet_act
    }

    @JvmField
    @Inject
    var creditWalletFragment:Lazy<MoreWalletFragment >? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every creation, including recreation, before the container check.
        startServiceNotRunning()
        // The add is skipped when a restored fragment already occupies the frame, so only one copy
        // exists.
        if(supportFragmentManager.findFragmentById(R.id.contentFrame)==null){
            FragmentUtils.addFragment(this,creditWalletFragment?.get() as Fragment,R.id.contentFrame)
        }
    }
}
