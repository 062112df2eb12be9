/*
 * Hosts the transaction history screen by placing a lazily injected history fragment into a shared
 * container layout. Unlike the other wallet screens, it uses the flContainer view instead of
 * contentFrame.
 */
package com.ralvalix.driver.ui.wallets.credit_wallet.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.TransactionHistoryFragment
import unnamed.TransactionHistoryViewModel

class TransactionHistoryActivity : AppActivity2<TransactionHistoryViewModel>() {
    override val layoutId: Int get() {
        return R.layout.fragment_container
    }

    override val viewModelClass: Class<TransactionHistoryViewModel> get() {
        return TransactionHistoryViewModel::class.java
    }

    @JvmField
    @Inject
    var transactionHistoryFragment: Lazy<TransactionHistoryFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup and the add must both use flContainer, since fragment_container is the layout
        // set here. A restored fragment there blocks a second add.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentUtils.addFragment(
                this@TransactionHistoryActivity,
                transactionHistoryFragment?.get() as Fragment,
                R.id.flContainer
            )
        }
    }
}
