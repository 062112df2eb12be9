/*
 * Hosts the signature screen with SignatureViewModel and signature_act, adding one
 * SignatureFragment to contentFrame on first creation. createIntent sets no extras or flags, so
 * the screen starts without input from the caller.
 */
package com.ralvalix.driver.ui.signature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.SignatureFragment
import unnamed.SignatureViewModel

class SignatureActivity: AppActivity2<SignatureViewModel>(){
    override val viewModelClass = SignatureViewModel::class.java
    override val layoutId = R.layout.signature_act

    @Inject lateinit var fragmentProvider: Lazy<SignatureFragment>

    companion object SignatureNavigator {
        fun createIntent(context:Context): Intent {
            return Intent(context, SignatureActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)

        // The fragment is added only when none was restored, so a configuration change does not
        // stack a second SignatureFragment.
        if (fragment == null) {
            FragmentUtils.addFragment(this, fragmentProvider.get(), R.id.contentFrame)
        }
    }
}
