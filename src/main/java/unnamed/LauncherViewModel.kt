/*
 * Launcher-screen logic over the inherited repository: it applies the server log level, checks
 * that the stored fleet is still valid, and signs a stored driver back in. Results go back as
 * LiveData integers, built in coroutine blocks that run when observed. loadConfig is the
 * exception: it starts its request on a new IO scope.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class LauncherViewModel @Inject constructor(
) : AppViewModel() {
    fun loadConfig() {
        val fleetId = repository.getFleetId()

        // The fleet id is read once, before the request starts, and only the success path is
        // handled here.
        networkBoundResource2(
            CoroutineScope(Dispatchers.IO),
            fetch = {
                repository.getLogLevel(fleetId)
            },
            success = {
                AppConfig.applyLevel(it.level, false)
            })
    }

    /** The server the stored fleet was checked at (its `api/fleet/info`). */
    fun getCompanyCode() = repository.getSocketServer()

    fun login(context: Context) = liveData {
        val store = repository.getDriverInfo()
        // A missing driver and a driver from another fleet both end in 3.
        if (store == null) {
            emit(3)
        } else if (store.fleetId == repository.getFleetId()) {
            // Login type 1 is the username and password sign-in.
            val data = store.getUserLogin(repository.getLoginType() == 1, context)
            data.put("verifyCode", "1")
            repository.login(data, object :
                ResponseData.Callback {})
        } else {
            // A driver stored for a different fleet is wiped before emitting 3, so the next
            // sign-in starts from empty data.
            repository.clearAllData(context)
            emit(3)
        }
    }

    /**
     * Emits -2 when no fleet is stored, -1 when the request fails, -3 on return code 304, -4 when the
     * fleet is inactive, else 1.
     */
    fun checkFleetCode(): LiveData<Int> {
        return liveData {
            val fleetId = repository.getFleetId()
            if (fleetId.isNullOrEmpty()) {
                emit(-2)
                return@liveData
            }

            // For example, a result with returnCode 304 yields -3 even when it is active, because
            // that check comes before isActive.
            val result = networkBoundResource { repository.checkFleetCode(getCompanyCode(), fleetId) }
            if (result == null) {
                emit(-1)
            } else if (result.returnCode == 304) {
                emit(-3)
            } else if (!result.isActive) {
                emit(-4)
            } else {
                emit(1)
            }
        }
    }

    fun isLoggedIn(): Boolean {
        return repository.isTermsAccepted()
    }
}
