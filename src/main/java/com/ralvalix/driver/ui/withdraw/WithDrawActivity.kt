/*
 * Hosts the withdraw screen, which attaches a lazily injected withdraw fragment to the content
 * frame. The companion builds its launching intent with an optional balance response and the
 * clear-top flag.
 */
package com.ralvalix.driver.ui.withdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.WithdrawFragment
import unnamed.WalletBalanceResponse
import unnamed.WithdrawViewModel

class WithDrawActivity : AppActivity2<WithdrawViewModel>() {

    /**
     * Unlike the other screens' getters, this value is stored once when the instance is built, and
     * the result is the same.
     */
    override val layoutId: Int =
        R.layout.withdraw_act

    override val viewModelClass: Class<WithdrawViewModel> get() {
        return WithdrawViewModel::class.java
    }

    companion object Launcher {
        /**
         * The "WalletBalanceResponse" key matches the one the list screen uses for the same type.
         * A null response is stored as a null extra.
         */
        fun createIntent(context: Context, balanceResponse: WalletBalanceResponse?): Intent {
            val intent = Intent(context, WithDrawActivity::class.java)
            intent.putExtra("WalletBalanceResponse", balanceResponse)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    @JvmField
    @Inject
    var withDrawFragment: Lazy<WithdrawFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty frame means a fresh start, so get() builds the fragment only then. A restored
        // fragment is left as it is.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(
                this,
                withDrawFragment?.get() as Fragment,
                R.id.contentFrame
            )
        }
    }


}
