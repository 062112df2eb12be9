/*
 * Hosts the server screen: one ServerFragment is added to flContainer of the generic
 * fragment_container layout, backed by ServerViewModel. Unlike the other screens here, it has no
 * createIntent helper.
 */
package com.ralvalix.driver.ui.server

import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentUtils
import unnamed.ServerFragment
import unnamed.ServerViewModel

class ServerActivity : AppActivity2<ServerViewModel>() {
    override val viewModelClass = ServerViewModel::class.java
    override val layoutId = R.layout.fragment_container

    @Inject
    lateinit var fragmentProvider: Lazy<ServerFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = supportFragmentManager.findFragmentById(R.id.flContainer)

        // The id checked here must match the one passed to addFragment, or a duplicate fragment is
        // added after recreation.
        if (fragment == null) {
            FragmentUtils.addFragment(this, fragmentProvider.get(), R.id.flContainer)
        }
    }
}
