/*
 * Hosts the documents fragment and, on a first launch opened from a notification with a non-empty
 * campaign id, asks the presenter to report that campaign.
 */
package com.ralvalix.driver.ui.documents

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.DocumentsFragment
import unnamed.DocumentsViewModel
import unnamed.addFragment

class DocumentsActivity : AppActivity2<DocumentsViewModel>() {
    override val layoutId: Int = R.layout.documents_act

    @Inject
    @JvmField
    var fragmentProvider: Lazy<DocumentsFragment>? = null


    override val viewModelClass get() = DocumentsViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checking the container first keeps the fragment the system restored after recreation
        // instead of adding a second one.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        // Track the campaign only when the screen was opened from a notification
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // savedInstanceState is null only on the first creation, so a rotation does not report the
        // campaign twice.
        if (savedInstanceState == null && isFromNotification){
            if (campaignId == null || campaignId.isEmpty()) {
                return
            }

            presenter?.callApiTrackNotify(campaignId)
        }
    }
}
