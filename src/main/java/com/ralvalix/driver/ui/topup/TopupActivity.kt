/*
 * Opens the top-up screen with a CreditWalletData passed through the intent under
 * "MinimumBalance". onCreate enables the home button and adds the injected fragment to
 * contentFrame unless one has already been restored.
 */
package com.ralvalix.driver.ui.topup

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
import unnamed.TopUpFragment
import unnamed.TopupViewModel

class TopupActivity : AppActivity2<TopupViewModel>() {
    override val layoutId = R.layout.top_up_act

    @Inject
    @JvmField
    var fragmentProvider: Lazy<TopUpFragment>? = null

    override val viewModelClass: Class<TopupViewModel> get() {
        return TopupViewModel::class.java
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeButtonEnabled(true)

        // An empty container means a first launch; after recreation the restored fragment is kept
        // instead of adding a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun newIntent(context: Context, model: CreditWalletData) : Intent {
            val intent = Intent(context, TopupActivity::class.java)
            // This key differs from the one TopupCustomerActivity uses for the same
            // CreditWalletData type.
            intent.putExtra("MinimumBalance", model)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
