/*
 * Shows one inbox notification, putting its subject and date into text views and its HTML body
 * into a WebView. The notification comes either from the injected fields or from the hosting
 * NotificationDetailActivity. onViewCreated picks the source, asks the view model (presenter) to
 * mark it read and load its content, and then observes the model's live data. Loaded content goes
 * through showInboxItem to bindContent, and a delete result goes through
 * postNotificationAndFinish. fromActivity and currentNotification are set in onViewCreated before
 * the observers fire, and the delete and bind paths read them.
 */
package unnamed

import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Observer
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.mivitra.lib.ui.TextView
import com.woma.driver.R
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds

/**
 * NotificationDetailFragment shows the detail of content of a notification.
 */
class NotificationDetailFragment
@Inject
constructor() : BaseFragment<NotificationDetailViewModel>() {


    /**
     * Selected notification.
     */
    @JvmField
    @Inject
    var notification: InboxModel? = null

    /**
     * Id of notification to be viewed.
     */
    @JvmField
    @Inject
    var notificationId: String? = null

    /**
     * Flag ensures this view is opened from Notification Activity [NotificationDetailActivity].
     */
    private var fromActivity: Boolean = false

    /**
     * Current notification, which is holding by this view.
     */
    private var currentNotification: InboxModel? = null


    override val layoutResId = R.layout.notification_detail_frag


    /**
     * Posts [DeleteEvent] and finishes the [Activity][Activity] container.
     *
     * @param inboxModel
     */
    private fun postNotificationAndFinish(inboxModel: InboxModel) {
        // A DeleteEvent goes on the bus only for an injected notification; when the activity
        // supplied it, fromActivity is true and nothing is posted.
        if (!fromActivity) {
            bus.post(DeleteEvent(inboxModel))
        }

        // The activity is finished whether or not an event was posted.
        activity?.finish()
    }

    /**
     * Finishes the [Activity] container.
     */
    private fun finishActivity() {
        activity?.finish()
    }

    /**
     * Shows [InboxItem] on UI.
     *
     * @param inboxItem
     */
    private fun showInboxItem(inboxItem:  InboxItem?) {
        bindContent(inboxItem)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        val deleteMi = menu.findItem(R.id.actionDelete)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other menu items return false, so they fall through to default handling.
        if (item.itemId != R.id.actionDelete) {
            return false
        }

        val message = getString(R.string.message_confirm_delete_notification_detail)
        // Deletion runs only after the user confirms; fromActivity selects the same notification
        // source that onViewCreated used.
        activity!!.showMessageConfirm(message, R.string.cancel, R.string.yes) {
            if (fromActivity) {
                presenter?.deleteNotification((activity as NotificationDetailActivity).notification, notificationId)
            } else {
                presenter?.deleteNotification(notification, notificationId)
            }
        }
        return true
    }

    /**
     * @see [Fragment.onViewCreated]
     *
     * @param view
     * @param savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this flag, onCreateOptionsMenu is not called and the delete action never
        // appears.
        setHasOptionsMenu(true)

        val header = requireView().findViewById<Header>(ViewIds.header)
        setHeader(header)

        val webView = requireView().findViewById<WebView>(ViewIds.wvContent)
        val webSettings = webView.settings
        // This matches the UTF-8 charset that bindContent passes to loadData.
        webSettings.defaultTextEncodingName = "utf-8"

        // A non-empty id starts a content load by itself, separate from any load for a
        // notification below.
        if (!notificationId.isNullOrEmpty()) {
            presenter!!.loadContent(notificationId)
        }

        if (notification != null) {
            notification?.let {
                if (!it.isRead) {
                    presenter?.markAsRead(it)
                }

                presenter?.loadContent(it.contentId)
                currentNotification = it
            }

        } else if ((activity as NotificationDetailActivity).notification != null) {
            // Notification is provided by the hosting activity
            fromActivity = true

            (activity as NotificationDetailActivity).notification!!.let {
                if (!it.isRead) {
                    presenter?.markAsRead(it)
                    // Only the activity-hosted path also posts a NotificationReadRequest on the
                    // bus when marking an unread notification.
                    bus.post(NotificationReadRequest(it))
                }

                presenter!!.loadContent(it.contentId!!)
                currentNotification = it
            }
        }

        // Each change of the unread count is republished on the bus as a NewInboxEvent.
        presenter?.unreadCountLiveData?.observe(this, Observer {
            publishUnreadCount()
        })

        // A non-null result posts the delete event before finishing; a null result just finishes
        // the activity.
        presenter?.notificationLiveData?.observe(this, Observer {
            if (it != null) {
                postNotificationAndFinish(it)
            } else {
                activity?.finish()
            }
        })

        // A null inbox item closes the screen instead of showing empty content.
        presenter?.inboxItemLiveData?.observe(this, Observer {
            if (it != null) {
                showInboxItem(it)
            } else {
                finishActivity()
            }
        })

        // A toast appears only when the emitted value is true.
        presenter!!.serverUnavailableLiveData.observe(this, Observer {
            if (it!!) {
                activity?.let { c ->
                    c.showToast(R.string.error_server_unavailable, false)
                }
            }
        })
    }

    /**
     * Retrieves unread count from [ViewModel][NotificationDetailViewModel]
     * and publishes its value via the event bus.
     */
    private fun publishUnreadCount() {
        bus.post(NewInboxEvent(presenter?.unreadCount!!))
    }

    /**
     * Binds [InboxItem] data into views and update on UI.
     *
     * @param inboxItem [InboxItem] to be shown.
     */
    private fun bindContent(inboxItem: InboxItem?) {
        // Title and date come from currentNotification when one was set in onViewCreated; the
        // loaded item's fields are used only otherwise. The date string is parsed and reformatted
        // in 12- or 24-hour form as the presenter reports.
        if (currentNotification != null) {
            requireView().findViewById<TextView>(ViewIds.tvTitle).text = currentNotification!!.subject
            requireView().findViewById<TextView>(ViewIds.tvDate).text =
                DateFormatter.format(
                    DateFormatter.parse(currentNotification!!.createdDate!!),
                    presenter?.is24HourFormat!!
                )
        } else if (inboxItem != null) {
            requireView().findViewById<TextView>(ViewIds.tvTitle).text = inboxItem.subject
            requireView().findViewById<TextView>(ViewIds.tvDate).text = DateFormatter.format(
                DateFormatter.parse(inboxItem.createdDate!!),
                presenter?.is24HourFormat!!
            )
        }

        // The HTML is encoded to Base64 from its UTF-8 bytes so that loadData can take it with the
        // "base64" encoding. NO_PADDING drops the trailing '=', so the two bytes "Hi" become "SGk"
        // instead of "SGk=". A null body leaves the WebView unchanged.
        inboxItem?.inboxContent?.let {
            val sBase64 =
                Base64.encodeToString(it.toByteArray(Charsets.UTF_8), Base64.NO_PADDING)
            requireView().findViewById<WebView>(ViewIds.wvContent).loadData(sBase64, "text/html; charset=utf-8", "base64")
        }
    }
}
