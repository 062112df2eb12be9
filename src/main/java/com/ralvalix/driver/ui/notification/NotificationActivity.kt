/*
 * Hosts the notifications list by placing the injected NotificationsFragment in flContainer of the
 * fragment_container layout on first creation. Unlike the other screens it offers no createIntent
 * factory and reads no extras here.
 */
package com.ralvalix.driver.ui.notification

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.addFragment
import unnamed.NotificationViewModel
import unnamed.NotificationsFragment

class NotificationActivity : AppActivity2<NotificationViewModel>() {

    @Inject
    @JvmField
    var fragmentLazy: Lazy<NotificationsFragment>? = null

    override val viewModelClass get() = NotificationViewModel::class.java
    override val layoutId: Int get() = R.layout.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The add is skipped when a restored fragment already occupies flContainer, so recreation
        // does not add a second copy.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            val fragment = fragmentLazy?.get()
            addFragment(fragment as Fragment, R.id.flContainer)
        }
    }
}
