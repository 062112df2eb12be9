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
     * Lazy.get() builds the fragment on first call and returns that same instance afterwards, so
     * this reaches the one added in onCreate.
     */
    override fun onLocationReady() {
        fragmentProvider?.get()?.scheduleRetry()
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
