/*
 * Hosts the change-password fragment and, when the user presses Back, posts a CompleteProfileEvent
 * on the bus carrying the "isShow" flag from the launch intent. newIntent and onCreate share that
 * key, so the flag set by the caller comes back to bus listeners.
 */
package com.ralvalix.driver.ui.change_password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CompleteProfileEvent
import unnamed.ChangePasswordFragment
import unnamed.ChangePasswordViewModel
import unnamed.addFragment

class ChangePasswordActivity : AppActivity2<ChangePasswordViewModel>() {
    override val layoutId: Int = R.layout.change_password_act

    /**
     * This holds the "isShow" extra, or false when it is absent, and is sent back in
     * CompleteProfileEvent when the user leaves with Back.
     */
    var showFlag: Boolean = false

    companion object {
        fun newIntent(context: Context, showFlag: Boolean): Intent {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            intent.putExtra("isShow",showFlag)
            return intent
        }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ChangePasswordFragment>? = null

    override val viewModelClass get() = ChangePasswordViewModel::class.java

    override fun onBackPressed() {
        // The event is posted before super.onBackPressed, so it goes out before the default Back
        // handling runs.
        this.bus.post(CompleteProfileEvent(showFlag))
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }

        // showFlag stays false until this line reads the extra, and it is read again from the
        // intent on each recreation.
        if(intent!=null)
            showFlag = intent!!.getBooleanExtra("isShow",false)
    }
}
