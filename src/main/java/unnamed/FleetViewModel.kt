package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject

/** The fleet code screen's view model: checks a fleet code at the fleet's server. */
class FleetViewModel @Inject constructor() : AppViewModel() {

    /**
     * The server that checks fleet codes: the one stored, else the first of the `server.json` asset (a fresh
     * install, whose servers are then stored); null without either.
     */
    fun getFleetServer(context: Context): String? {
        val stored = repository.getSocketServer()
        if (!stored.isNullOrEmpty()) return stored
        val entry = LocaleRegistry.instance.loadServers(context).values.firstOrNull() ?: return null
        // Kept as the server screen keeps a chosen entry: its location (maps), report and sign-up servers with it.
        repository.localDataSource.saveServerUrls(entry[0], entry[1], entry[2], entry[3], entry[4], entry[5], entry[6])
        return entry[0]
    }

    /**
     * Checks [fleetCode] with `api/fleet/info` at [server]; the repository stores the fleet's registration when
     * it is valid. Emits [FLEET_OK], [FLEET_INVALID] (return code 304), [FLEET_INACTIVE] or [FLEET_UNREACHABLE].
     */
    fun checkFleetCode(server: String, fleetCode: String): LiveData<Int> = liveData {
        showLoading()
        val result = networkBoundResource { repository.checkFleetCode(server, fleetCode) }
        hideLoading()
        when {
            result == null -> emit(FLEET_UNREACHABLE)
            result.returnCode == 304 -> emit(FLEET_INVALID)
            !result.isActive -> emit(FLEET_INACTIVE)
            else -> emit(FLEET_OK)
        }
    }

    companion object {
        const val FLEET_OK = 1
        const val FLEET_UNREACHABLE = -1
        const val FLEET_INVALID = -3
        const val FLEET_INACTIVE = -4
    }
}
