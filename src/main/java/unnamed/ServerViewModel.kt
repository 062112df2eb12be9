package unnamed

import androidx.lifecycle.liveData
import javax.inject.Inject

class ServerViewModel @Inject constructor() : BaseViewModel() {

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
        repository.saveServerConfig(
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

    fun checkFleetInfo(server:String,fleetId:String) = liveData<FleetInfo>{
        showLoading()
        // A null result emits nothing and only clearError runs, so observers get no value when the
        // check fails.
        safeCall { repository.fetchRemoteTokensFor(server,fleetId) }?.let {
            hideLoading()
            // The remote refresh is called before the fleet info is emitted to observers.
            repository.refreshRemote()
            emit(it)
        } ?: run {
            clearError()
        }
    }



    fun getServerNames(): Array<String> {
        // Returns the repository's local regions as they come.
        return repository.getLocalRegions()
    }
}
