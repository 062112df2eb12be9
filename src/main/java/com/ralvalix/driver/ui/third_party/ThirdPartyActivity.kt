/*
 * Opens a screen for a GCash top-up response. newIntent packs the response as an extra and sets
 * FLAG_ACTIVITY_CLEAR_TOP, and onCreate enables the home button and places the injected fragment
 * in contentFrame.
 */
package com.ralvalix.driver.ui.third_party

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.ThirdPartyFragment
import unnamed.ThirdPartyViewModel
import unnamed.TopUpGCash.GCashResponse

class ThirdPartyActivity : AppActivity2<ThirdPartyViewModel>() {
    override val layoutId = R.layout.third_party_act

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ThirdPartyFragment>? = null

    override val viewModelClass: Class<ThirdPartyViewModel> get() {
        return ThirdPartyViewModel::class.java
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeButtonEnabled(true)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // The cast to Fragment needs injection to have set fragmentProvider before onCreate
            // runs; a null provider fails at this cast.
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
        }
    }

    companion object {
        fun newIntent(context: Context, url3rd: GCashResponse) : Intent {
            val intent = Intent(context, ThirdPartyActivity::class.java)
            intent.putExtra("TopUpGCashResponse", url3rd)
            // CLEAR_TOP brings an existing instance in the task to the top and drops any
            // activities stacked above it.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
