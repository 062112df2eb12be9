/*
 * Hosts the emergency screen. It puts the injected EmergencyFragment into contentFrame and, when
 * the screen is opened from a notification that carries a campaignId, passes that id to
 * presenter's callApiTrackNotify.
 */
package com.ralvalix.driver.ui.emergency

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.EmergencyFragment
import unnamed.EmergencyViewModel
import unnamed.FragmentUtils

class EmergencyActivity : AppActivity2<EmergencyViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<EmergencyFragment>? = null

    override val layoutId: Int = R.layout.emergency_act
    override val viewModelClass: Class<EmergencyViewModel>
        get() = EmergencyViewModel::class.java

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The screen is added only when contentFrame is empty, so a fragment restored after
        // recreation is not stacked under a new one.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }

        // Comparing with == true turns a missing intent into false.
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) == true
        val campaignId = intent?.getStringExtra("campaignId")

        // Requiring bundle == null limits tracking to the first creation, because a rotation or
        // process restore brings back the same intent and would report the notification again.
        if (bundle == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            // App opened from notification with campaignId
            presenter?.callApiTrackNotify(campaignId)
        }
    }
}
