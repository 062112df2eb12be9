/*
 * Base view model that screens extend: it exposes loading and error LiveData, which callers set
 * through showLoading, hideLoading, postError and clearError, and it sends repository requests
 * through networkBoundResource2. The injected repository must be set before any method that reads
 * it is called. A MapProvider2 is built on first request from repository values and location
 * state, then cached until setApiConfig replaces it.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject

abstract class AppViewModel : ViewModel() {

    @Inject
    lateinit var repository: LocalRemoteRepository

    private var apiConfig: MapProvider2? = null

    val loadingLiveData: MutableLiveData<Boolean> = LiveData2<Boolean>()
    val errorLiveData: MutableLiveData<Throwable?> = LiveData2<Throwable?>()

    var active = true

    fun callApiTrackNotify(id: String) {
        // Returns without a request when no driver fields are stored; if fields exist but lack
        // userId or fleetId, the !! below throws NullPointerException.
        val map = repository.getDriverFields() ?: return
        val userId = map["userId"] !!
        val fleetId = map["fleetId"] !!
        val hashMap = HashMap<String, Any>()
        try {
            hashMap["campaignId"] = id
            hashMap["userId"] = userId
            hashMap["fleetId"] = fleetId
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Passes viewModelScope, which is cancelled when the view model is cleared, whereas
        // getMapToken, pushLanguage and updateDeviceToken each pass a new IO scope that clearing
        // does not cancel.
        networkBoundResource2(viewModelScope, { repository.trackNotify(hashMap) })
    }

    fun hideLoading() {
        loadingLiveData.value = false
    }

    /**
     * The location mode the fleet requires of the device (1, 3, or 13 = any mode with GPS), which
     * `LocationUtils.checkPlayServices` checks; 13 while none is stored.
     */
    fun getPendingCount(): Int = repository.getLocationMode()?.toIntOrNull() ?: 13

    fun getApiConfig(context: Context): MapProvider2 {
        // Built once: later calls return the cached instance, even after repository values or
        // location state change.
        if (apiConfig == null) {
            val enable: Boolean = LocationHelper.getInstance(context).isEnabled()
            val email = repository.getMapsUrl() ?: ""
            val bookName = repository.getFleetId() ?: ""
            val promoteName = repository.getMapToken() ?: ""
            // An absent key becomes an empty one rather than null.
            val customerId = repository.getGoogleKey() ?: ""
            apiConfig = MapProvider2(
                enable, email, bookName, promoteName, "android_v3_exampledriver", customerId
            )
        }
       return apiConfig !!
    }

    fun getMapToken() {
        val countryId = repository.getCountryCode()
        val params = ParamsBuilder.body(countryId)
        networkBoundResource2(CoroutineScope(Dispatchers.IO), {
            repository.getTokenMapProvider(params)
        })
    }

    fun pushLanguage(language: String) {
        val header = HashMap<String, Any>()
        try {
            header["language"] = language
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        networkBoundResource2(CoroutineScope(Dispatchers.IO), { repository.pushLanguage(header) })
    }

    /** Called by the screen's fragment on every resume with the host activity. */
    open fun initialize(context: Context) = Unit

    /**
     * Passing null makes the next getApiConfig rebuild from current repository values.
     */
    fun setApiConfig(config: MapProvider2?) {
        this.apiConfig = config
    }

    /**
     * Uses LiveData.setValue, so this and the other setters here must run on the main thread.
     */
    fun showLoading() {
        loadingLiveData.value = true
    }

    fun clearError() {
        errorLiveData.value = null
    }

    /**
     * Open so that subclasses can change how the token is sent.
     */
    open fun updateDeviceToken(token: String) {

        val jsonBody = JSONObject()
        try {
            jsonBody.put("deviceToken", token)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        networkBoundResource2(CoroutineScope(Dispatchers.IO), {
            repository.updateDeviceToken(jsonBody)
        })
    }

    override fun onCleared() {
        super.onCleared()
        active = true
        apiConfig?.clear()
    }

    fun postError(e: Throwable) {
        errorLiveData.value = e
    }
}
