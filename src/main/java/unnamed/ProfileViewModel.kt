/*
 * Backs the profile screen: logging out, updating the avatar, and reading locally stored profile
 * values such as balance, name and a rating string. logout and updateAvatar show loading, then
 * hand launchRequest the repository call plus several handlers that hide loading, update local
 * storage and post to logoutResult or avatarUpdateResult. On logout, one handler clears the stored
 * login state, and another unsubscribes the account's inbox topic from Firebase messaging and
 * clears all local data.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import org.json.JSONObject

class ProfileViewModel @Inject constructor() : AppViewModel() {

    private val logoutResult = LiveData2<Any>()
    private val avatarUpdateResult = LiveData2<Int>()
    private val loadingState = LiveData2<Int>()

    fun getLoadingState(): LiveData2<Int> = loadingState

    fun getLogoutResult(): LiveData2<Any> = logoutResult

    fun getAvatarUpdateResult(): LiveData2<Int> = avatarUpdateResult

    fun logout(context: Context) {
        showLoading()
        // Sent empty, so the request carries no fields.
        val queries = JSONObject()

        launchRequest(viewModelScope,
            { repository.logout(queries) },
            { response ->
                hideLoading()
                repository.clearLoginState()
                logoutResult.value = response
            },
            {
                // Stop receiving inbox pushes for this account before its local data goes
                val topic = repository.getTopicPrefix()
                // The topic name is the repository prefix plus a fixed suffix; both attached
                // listeners have empty bodies, so the outcome is ignored.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic + "_inbox_d")
                    .addOnCompleteListener(TopicUnsubscribeSuccessListener)
                    .addOnFailureListener(TopicUnsubscribeFailureListener)
                repository.clearAllData(context)
            },
            { clearError() })
    }

    fun updateAvatar(queries: JSONObject) {
        showLoading()
        launchRequest(
            viewModelScope,
            { repository.editProfile(queries) },
            { response ->
                hideLoading()
                // Only return code 200 posts 1; other codes leave avatarUpdateResult unchanged.
                if (response.returnCode == 200) {
                    avatarUpdateResult.value = 1
                }
            },
            { response ->
                if (response.returnCode == 200) {
                    // Precondition: a 200 response must carry response.avatar, since !! throws
                    // otherwise.
                    repository.saveAvatar(response.response!!.avatar!!)
                }
            },
            {
                hideLoading()
                avatarUpdateResult.value = null
            })
    }

    override fun initialize(context: Context) {
        super.initialize(context)
        // When active is set, it is cleared and loadingState posts null, so a repeated initialize
        // skips this until active is set again.
        if (active) {
            active = false
            loadingState.value = null
        }
    }

    fun getBalance(): Balance2? {
        return repository.getLocalStore()
    }

    fun getTaxiTypes(): Array<String?> {
        return repository.getLocalUrls()
    }

    fun isVerified(): Boolean {
        return repository.isVerified()
    }

    fun isSigned(): Boolean {
        return repository.isLocalSigned()
    }

    fun getDisplayName(): String? {
        return repository.getLocalKey()
    }

    fun getRatingText(): String {
        // Stays empty when there is no stored user or the user has no rating.
        var rating = ""
        val user = repository.getLocalRoutes()
        if (user != null && user.rating != null) {
            // Example: stars 14 and times 3 give 4.666…, which CurrencyFormatter.round is asked to
            // round to one decimal place.
            if (user.rating!!.stars > 0 && user.rating!!.times > 0) {
                rating = CurrencyFormatter.round(user.rating!!.stars / user.rating!!.times.toDouble(), 1).toString()
            } else {
                // No ratings yet: show the top score
                rating = "5.0"
            }
        }
        return rating
    }
}
