package unnamed

import android.content.Context
import android.text.format.DateFormat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * One inbox message: its content (report object/InboxContent/{id}), marking it read (socket
 * "readInbox"), deleting it (socket "deleteListInbox") and the unread count the other screens show.
 */
class NotificationDetailViewModel @Inject constructor(private val context: Context) : AppViewModel() {

    /** The deleted message, or null when it was deleted without one; the screen then closes. */
    val notificationLiveData = MutableLiveData<InboxModel?>()
    val inboxItemLiveData = MutableLiveData<InboxItem?>()
    val unreadCountLiveData = MutableLiveData<Int>()
    val serverUnavailableLiveData = MutableLiveData<Boolean>()

    /** The unread count the store keeps; lowered here as messages are read or deleted. */
    val unreadCount: Int get() = repository.getUnreadCount()

    val is24HourFormat: Boolean
        get() = DateFormat.is24HourFormat(context)

    fun loadContent(contentId: String?) {
        if (contentId.isNullOrEmpty()) return
        showLoading()
        runRequest(viewModelScope, { repository.getInboxDetail(contentId) },
            onSuccess = { inboxItemLiveData.value = it },
            onError = { serverUnavailableLiveData.value = true },
            onComplete = { hideLoading() })
    }

    fun markAsRead(notification: InboxModel) {
        val data = JSONObject()
        data.put("id", notification.id)
        runRequest(viewModelScope, { repository.readInbox(data) }, onSuccess = {
            notification.isRead = true
            if (unreadCount > 0) repository.saveInboxUnread(unreadCount - 1)
            unreadCountLiveData.value = unreadCount
        })
    }

    fun deleteNotification(notification: InboxModel?, notificationId: String?) {
        val id = notification?._id ?: notificationId ?: return
        val data = JSONObject()
        data.put("listInbox", JSONArray(listOf(id)))
        showLoading()
        runRequest(viewModelScope, { repository.deleteListInbox(data) },
            onSuccess = {
                if (notification != null && !notification.isRead && unreadCount > 0) {
                    repository.saveInboxUnread(unreadCount - 1)
                    unreadCountLiveData.value = unreadCount
                }
                notificationLiveData.value = notification
            },
            onError = { serverUnavailableLiveData.value = true },
            onComplete = { hideLoading() })
    }

    /** Campaign tracking of a message opened from a push. */
    fun trackNotify(campaignId: String) = callApiTrackNotify(campaignId)
}
