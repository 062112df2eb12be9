package com.ralvalix.driver.ui.launcher

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.LauncherFragment
import unnamed.LauncherViewModel

class LauncherActivity : AppActivity2<LauncherViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<LauncherFragment>? = null

    override val layoutId: Int = R.layout.launch_act
    override val viewModelClass: Class<LauncherViewModel>
        get() = LauncherViewModel::class.java

    /**
     * The fragment is looked up in its container: after a restore it is the one the fragment manager
     * brought back, not a new one from the provider.
     */
    override fun onLocationReady() {
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? LauncherFragment)?.scheduleRetry()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // A launcher intent on top of an existing task only brings that task forward
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
