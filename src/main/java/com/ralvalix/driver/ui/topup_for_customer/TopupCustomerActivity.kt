/*
 * Starts this activity with a CreditWalletData extra under "CreditBalance" and
 * FLAG_ACTIVITY_CLEAR_TOP. onCreate shows the home button, sets the title string, then places the
 * injected fragment in contentFrame.
 */
package com.ralvalix.driver.ui.topup_for_customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CreditWalletData
import unnamed.FragmentUtils
import unnamed.TopUpCustomerFragment
import unnamed.TopUpCustomerViewModel

class TopupCustomerActivity : AppActivity2<TopUpCustomerViewModel>() {
    override val layoutId = R.layout.top_up_customer_act

    @Inject
    @JvmField
    var fragmentProvider: Lazy<TopUpCustomerFragment>? = null

    override val viewModelClass: Class<TopUpCustomerViewModel> get() {
        return TopUpCustomerViewModel::class.java
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeButtonEnabled(true)
        // The title is set before the restore check and outside it, so it applies on every
        // creation, including after recreation.
        setTitle(R.string.topup_for_customer)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            // Skipped after recreation, when the fragment manager has already restored the earlier
            // fragment.
            FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun newIntent(context: Context, model: CreditWalletData) : Intent {
            val intent = Intent(context, TopupCustomerActivity::class.java)
            intent.putExtra("CreditBalance", model)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
