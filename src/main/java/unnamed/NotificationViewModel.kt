/*
 * Backs the driver's inbox: it loads pages of inbox entries into a single-event live value, and it
 * deletes entries and marks them read. It also reads the unread count and a fleet setting from the
 * repository. Every request goes through runRequest on viewModelScope, so it is tied to this view
 * model's lifetime.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class NotificationViewModel @Inject constructor() : AppViewModel() {
    private val notificationsLiveData = SingleLiveEvent<List<InboxModel>>()

    override fun initialize(context: Context) {
        super.initialize(context)
        // The first page loads only once. Clearing the active flag makes later initialize calls skip
        // the load.
        if (active) {
            active = false
            getAllNotifications(0, 20)
        }
    }

    fun deleteNotifications(id: ArrayList<String>){
        val data = JSONObject()
        // The ids are sent as a JSON array under listInbox. The result is dropped, and either
        // outcome only hides the loading indicator.
        data.put("listInbox", JSONArray(id))
        showLoading()
        runRequest(
            scope = viewModelScope,
            block = { repository.fetchRemoteResult(data) },
            onSuccess = { hideLoading() },
            onError = { hideLoading() })
    }

    val notifications: SingleLiveEvent<List<InboxModel>> get() = notificationsLiveData

    /** Tells the server the message was opened (socket "readInbox"). */
    fun markNotificationAsRead(id: String?) {
        val data = JSONObject()
        data.put("id", id)
        runRequest(viewModelScope, { repository.readInbox(data) })
    }



    fun getUnreadCount(): Int {
        return repository.getUnreadCount()
    }

    fun getAllNotifications(from: Int, size: Int) {
                val paramMap = HashMap<String, Any>()
        // A missing fleet or driver id is sent as an empty string rather than left out. The
        // criteria restrict results to driver-app entries that were not deleted in the app.
        paramMap["fleetId"] = repository.getFleetId() ?: ""
        paramMap["from"] = from
        paramMap["size"] = size
        val subParams = HashMap<String, Any>()
        subParams["userId"] = repository.getDriverId() ?: ""
        subParams["appDelete"] = false
        subParams["appType"] = arrayOf("driver")
        paramMap["criteria"] = subParams
        runRequest(
            scope = viewModelScope,
            block = { repository.getListInbox(paramMap) },
            onSuccess = { response ->
                val inboxList = response.list ?: ArrayList()
                notifications.value = inboxList
            },
            onError = {
                notifications.call()
            })
    }

    fun isSessionActive(): Boolean {
        // Returns the fleet's 24-hour-format flag from FleetInfoStore for the repository's fleet
        // data.
        return FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleetDb)
    }
}
