/*
 * Hosts the sign-in fragment in the contentFrame container. When the activity is launched with a
 * data URI, it reads a country and phone pair from the URI's query and passes both to the
 * presenter. onCreate first resets four static AppActivity2 fields, then adds the fragment if none
 * is present, then parses the URI.
 */
package com.ralvalix.driver.ui.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.SignInFragment
import unnamed.ServerMessage
import unnamed.SignInViewModel

class SignInActivity : AppActivity2<SignInViewModel>() {

    override val layoutId = R.layout.signin_act
    @Inject @JvmField var fragmentProvider: Lazy<SignInFragment>? = null

    override val viewModelClass: Class<SignInViewModel> get() = SignInViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppActivity2.lastStartTime = 0
        AppActivity2.lastStopTime = 0
        AppActivity2.resultCode = -1
        AppActivity2.serviceState = -1

        // After recreation the fragment manager restores the earlier fragment, so adding only on
        // null avoids a second copy.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider?.get() as Fragment
            FragmentUtils.addFragment(this, fragment, R.id.contentFrame)
        }

        val param = intent?.dataString
        if (!param.isNullOrEmpty()) {
            val queryIndex = param.indexOf("?")
            // With no "?", indexOf gives -1, so the whole string becomes the query.
            val query = param.substring(queryIndex+1, param.length)
            // Query holds comma-separated key=value pairs: country first, phone second
            val queryList = query.split(",")
            if (queryList.size >= 2) {
                val country = queryList[0].substring(queryList[0].indexOf("=")+1, queryList[0].length)
                val phone = queryList[1].substring(queryList[1].indexOf("=")+1, queryList[1].length)
                presenter!!.saveCountryAndPhone(country, phone, this)
                presenter!!.setNotificationsEnabled(true)
            }
        }
    }

    companion object {
        fun newIntent(context: Context, msg: ServerMessage?): Intent {
            val intent = Intent(context, SignInActivity::class.java)
            intent.putExtra("msg", msg)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
