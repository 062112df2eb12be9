package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class NotificationViewModel @Inject constructor() : AppViewModel() {
    private val notificationsLiveData = SingleLiveEvent<List<InboxModel>>()

    override fun initData(context: Context) {
        super.initData(context)
        // The first page loads only once. Clearing the active flag makes later initData calls skip
        // the load.
        if(isActive()){
            setActive(false)
            getListNotification(0, 20)
        }
    }

    fun deleteNotification(id:ArrayList<String>){
        val data = JSONObject()
        data.put("listInbox", JSONArray(id))
        showLoading()
        safeLaunch(
            scope = viewModelScope,
            call = { getRepository().fetchRemoteResult(data) },
            onSuccess = { hideLoading() },
            onError = { hideLoading() })
    }

    fun getNotifications(): SingleLiveEvent<List<InboxModel>> {
        return notificationsLiveData
    }



    fun getUnreadCount(): Int {
        return getRepository().getLocalVersion()
    }

    fun getListNotification(from: Int, size: Int) {
        val map = getRepository().getLocalMap()
        val paramMap = HashMap<String, Any>()
        // Missing fleetId or userId values are sent as empty strings.
        paramMap["fleetId"] = map["fleetId"] ?: ""
        paramMap["from"] = from
        paramMap["size"] = size
        val subParams = HashMap<String, Any>()
        subParams["userId"] = map["userId"] ?: ""
        subParams["appDelete"] = false
        subParams["appType"] = arrayOf("driver")
        paramMap["criteria"] = subParams
        // A null list is turned into an empty one. On error, call() sends an event without a list,
        // so observers still hear back.
        safeLaunch(
            scope = viewModelScope,
            call = { getRepository().fetchRemoteGroup(paramMap) },
            onSuccess = { response ->
                val inboxList = response.list ?: ArrayList()
                getNotifications().value = inboxList
            },
            onError = {
                getNotifications().call()
            })
    }

    fun isSessionActive(): Boolean {
        return getRepository().isSessionActive()
    }
}
