/*
 * Shows the detail screen for one inbox notification inside R.id.flContainer. The companion builds
 * launch intents, either with a whole InboxModel or with only an inbox id. onCreate first reads
 * the notification extra, then adds the injected detail fragment only when the container is empty.
 * Last, it reports a campaign through the presenter when the screen was opened from a
 * notification.
 */
package com.ralvalix.driver.ui.notification.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.InboxModel
import unnamed.FragmentUtils
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.NotificationDetailFragment
import unnamed.NotificationDetailViewModel

class NotificationDetailActivity : AppActivity2<NotificationDetailViewModel>() {
    @JvmField
    @Inject
    var detailFragmentProvider: Lazy<NotificationDetailFragment>? = null
    /**
     * Set in onCreate from the intent extra. It is null when the extra is missing or is not an
     * InboxModel, because the safe cast gives null instead of throwing.
     */
    var notification: InboxModel? = null
    companion object {
        private const val KEY_NOTIFICATION = "notification"
        /**
         * Stores the model under KEY_NOTIFICATION, the key onCreate reads back with
         * getSerializableExtra.
         */
        fun createIntent(context: Context, notification: InboxModel): Intent {
            return Intent(context, NotificationDetailActivity::class.java).apply {
                putExtra(KEY_NOTIFICATION, notification)
            }
        }
        /**
         * Carries only the id under "inboxId" and sets no KEY_NOTIFICATION extra, so notification
         * stays null in onCreate for intents built here.
         */
        fun createInboxIntent(context: Context, id: String): Intent{
            return Intent(context, NotificationDetailActivity::class.java)
                .putExtra("inboxId", id)

        }
    }
    override val layoutId = R.layout.fragment_container
    override val viewModelClass: Class<NotificationDetailViewModel> get() = NotificationDetailViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //get passed data
        notification = intent.getSerializableExtra(KEY_NOTIFICATION) as? InboxModel

        // After a configuration change the fragment manager restores the earlier fragment into the
        // container, so adding another here would stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            val fragment = detailFragmentProvider?.get()
            FragmentUtils.addFragment(this, fragment as Fragment, R.id.flContainer)
        }


        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")

        // The null check on savedInstanceState limits tracking to the first creation, so a
        // rotation does not report the same campaign twice; a missing or empty campaignId skips
        // it.
        if (savedInstanceState == null && isFromNotification && !campaignId.isNullOrEmpty()) {
            presenter?.trackNotify(campaignId)
        }
    }

}
