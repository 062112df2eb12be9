/*
 * Gives the UI its server setup actions, all through the shared repository. registerServer stores
 * the settings, checkFleetInfo wraps the fleet-code check in a LiveData with loading state, and
 * getServerNames returns the stored fleet servers.
 */
package unnamed

import androidx.lifecycle.liveData
import javax.inject.Inject

class ServerViewModel @Inject constructor() : AppViewModel() {

    fun registerServer(
        server: String,
        serverName: String,
        fleetId: String,
        qualification: Int,
        tradable: Boolean?,
        newServerLocation: String,
        newServerReport: String,
        client_id: String,
        client_secret: String,
        signUp: String,
        menuApi: String,
        signUpCompleted: String,
        signUpNew: String,
    ){
        // The values are forwarded unchanged and by position, so their order must match the
        // parameter order of saveServerSettings.
        repository.saveServerSettings(
            server,
            serverName,
            fleetId,
            qualification,
            tradable,
            newServerLocation,
            newServerReport,
            client_id,
            client_secret,
            signUp,
            menuApi,
            signUpCompleted,
            signUpNew
        )
    }

    /**
     * The block runs while the LiveData is observed. showLoading is called before the network
     * check, and hideLoading only when a result comes back.
     */
    fun checkFleetInfo(server:String,fleetId:String) = liveData<FleetCheck>{
        showLoading()
        networkBoundResource { repository.checkFleetCode(server,fleetId) }?.let {
            hideLoading()
            // The socket is closed before the fleet info is emitted, so the next sign-in connects to the new server.
            repository.disconnectSocket()
            emit(it)
        } ?: run {
            clearError()
        }
    }



    fun getServerNames(): Array<String> {
        // [server, fleetId, location, clientSecret, report, serviceName] as stored.
        return repository.getFleetServers()
    }
}
