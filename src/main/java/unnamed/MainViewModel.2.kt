package unnamed

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

class MainViewModel : AppViewModel() {

    /**
     * Fetches the unread inbox count of the current user, stores it and emits it.
     */
    private suspend fun FlowCollector<UnreadCountResponse?>.getInboxUnread() {
        // Without local verification nothing is fetched, saved or emitted.
        if (!repository.isLocalVerified()) return
        val user = repository.getLocalMap()
        val body = HashMap<String, Any>().apply {
            // A missing fleetId or userId is sent as an empty string instead of being omitted.
            put("fleetId", user["fleetId"] ?: "")
            put("criteria", HashMap<String, Any>().apply {
                put("userId", user["userId"] ?: "")
            })
        }
        executeFetch { repository.fetchRemoteQuote(body) }?.let {
            repository.saveCount(it.unread)
            emit(it)
        }
    }

    /**
     * Searches the marketplace for the current vehicle type, location, zones and time.
     * Enabled services and additional options are only sent when [isSharingLocation] is true.
     */
    private suspend fun FlowCollector<TripsResponse?>.getListMarketplace(
        time: Pair<String, *>,
        mCurrentSetting: CurrentMarketFilter,
        location: Location,
        zones: List<*>
    ) {
        // An empty time key ends the search before any request, so the collector receives nothing,
        // not even null.
        if (time.first.isEmpty()) {
            return
        }
        val veh = repository.getLocalVehicleInfo()?.vehicleType ?: ""
        // When location is not shared, both option lists are passed as null rather than empty
        // lists.
        val regs = if (isSharingLocation())
            mCurrentSetting.arrayServices.filter { it.enable == true }
                .map { it.text }
        else null
        val exts = if (isSharingLocation())
            mCurrentSetting.arrayAddl.filter { it.enable == true }
                .map { it.text }
        else null
        val body = ApiRequests.buildVehicleSearch(veh, location, zones, time, regs, exts)
        val res = executeFetch { repository.fetchRemoteCoupons(body) }
        hideLoading()
        res ?: clearError()
        // Unlike getListQueue, a failed search still emits null after clearError, so collectors
        // must handle a null result.
        emit(res)
    }

    /**
     * Fetches the queue list for the given location.
     */
    private suspend fun FlowCollector<ArrayList<*>?>.getListQueue(location: Location) {
        showLoading()
        val name = repository.getLocalBookName()
        val body = ApiRequests.buildFleetLocation(name, location.latitude, location.longitude)
        val res = executeFetch { repository.fetchRemoteLocations(body) }
        hideLoading()
        res?.let {
            emit(it)
        } ?: clearError()
    }

    /**
     * Fetches one page of routes of the given type; the result is emitted even when it is null.
     */
    private suspend fun FlowCollector<List<*>?>.getListRoute(page: Int, type: String) {
        val res = executeFetch { repository.fetchRemoteByIndex(page, type) }
        res ?: clearError()
        emit(res)
    }

    private suspend fun FlowCollector<FaceMaskAuth?>.getMaskFaceSetting(location: Location) {
        val body = HashMap<String, Any>()
        // Coordinates are sent as [longitude, latitude]
        body["geo"] = arrayListOf(location.longitude, location.latitude)
        executeFetch { repository.fetchRemoteSessions(body) }?.let {
            // The setting is saved before it is emitted, so collectors can read it back from the
            // repository.
            repository.saveFaceMaskAuth(it)
            emit(it)
        }
    }
}
