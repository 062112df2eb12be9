package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class LauncherViewModel @Inject constructor(
) : AppViewModel() {
    fun loadConfig() {
        val fleetId = repository.getLocalBookName()

        launchSafely(
            CoroutineScope(Dispatchers.IO),
            requestBlock = {
                repository.fetchRemoteDetail(fleetId)
            },
            blockResult = {
                AppConfig.applyLevel(it.level, false)
            })
    }

    fun getCompanyCode() = repository.getLocalToken()

    /**
     * Emits 3 when nothing is stored or the stored fleet differs from the local one. In the second
     * case the context is saved first. When the fleets match, the login request is sent and
     * nothing is emitted.
     */
    fun login(context: Context) = liveData {
        val store = repository.getLocalStore()
        if (store == null) {
            emit(3)
        } else if (store.fleetId == repository.getLocalBookName()) {
            // The flag is true only when exactly one local service exists.
            val data = store.getUserLogin(repository.getLocalServiceCount() == 1, context)
            data.put("verifyCode", "1")
            repository.syncQueries(data,object :
                ResponseData.Callback {})
        } else {
            repository.saveContext(context = context)
            emit(3)
        }
    }

    // Emits -2 when no fleet is stored, -1 when the request fails, -3 on return code 304, else the response
    fun checkFleetCode(): LiveData<Serializable> {
        return liveData {
            val fleetId = repository.getLocalBookName()
            if (fleetId.isEmpty()) {
                emit(-2)
                return@liveData
            }

            val result = runSafely { repository.fetchRemoteTokensFor(getCompanyCode(), fleetId) }
            if (result == null) {
                emit(-1)
            } else if (result.returnCode == 304) {
                emit(-3)
            } else {
                emit(result)
            }
        }
    }

    fun isLoggedIn(): Boolean {
        return repository.isLocalEnabledState()
    }
}
