package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject
import org.json.JSONObject

/** The change-password screen's view model: socket `changePassword`, and the new password stored on success. */
class ChangePasswordViewModel @Inject constructor() : AppViewModel() {

    /** Emits [CHANGED], [WRONG_PASSWORD] (return code 11), [FAILED] (any other code) or [UNREACHABLE]. */
    fun changePassword(currentPassword: String, newPassword: String): LiveData<Int> = liveData {
        showLoading()
        val params = JSONObject()
        params.put("oldPassword", currentPassword)
        params.put("newPassword", newPassword)
        val reply = networkBoundResource { repository.changePassword(params) }
        hideLoading()
        val code = (reply as? BaseResponse)?.returnCode
        when {
            reply == null -> emit(UNREACHABLE)
            code == 1 || code == 200 -> {
                repository.savePassword(newPassword)
                emit(CHANGED)
            }
            code == 11 -> emit(WRONG_PASSWORD)
            else -> emit(FAILED)
        }
    }

    companion object {
        const val CHANGED = 1
        const val WRONG_PASSWORD = 11
        const val FAILED = 0
        const val UNREACHABLE = -1
        const val MIN_LENGTH = 4
    }
}
