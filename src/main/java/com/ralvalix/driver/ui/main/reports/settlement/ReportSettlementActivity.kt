/*
 * Hosts the settlement history screen. onCreate installs the injected SettlementHistoryFragment in
 * contentFrame only when none is attached yet, and createIntent builds the Intent that opens it
 * with a currency.
 */
package com.ralvalix.driver.ui.main.reports.settlement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.addFragment
import unnamed.SettlementHistoryFragment
import unnamed.ReportSettlementViewModel

class ReportSettlementActivity : AppActivity2<ReportSettlementViewModel>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<SettlementHistoryFragment>? = null

    override val viewModelClass get() = ReportSettlementViewModel::class.java
    override val layoutId: Int = R.layout.report_settlement_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentLazy?.get()
            addFragment(fragment as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        /**
         * Unlike the booking detail report's factory, this one takes a non-null currency. It sets
         * CLEAR_TOP so an instance already in the task is brought forward and the activities above
         * it are closed.
         */
        fun createIntent(context: Context, currency: String): Intent {
            val intent = Intent(context, ReportSettlementActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("Currency", currency)
            return intent
        }

    }
}
