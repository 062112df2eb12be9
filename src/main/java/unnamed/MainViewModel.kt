package unnamed

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

class MainViewModel : AppViewModel() {

    class Key : Registry.Key

    private suspend fun FlowCollector<CancelResponse>.cancelTripIntercity(tripId: String) {
        val jsonObject = JSONObject()
        jsonObject.put("tripId", tripId)
        safeApiCall { repository.fetchRemoteActivity(jsonObject) }?.let {
            if (it.code != null && it.code == 1) {
                repository.saveTripId(tripId)
                repository.deleteTrip(tripId)
            }
            emit(it)
        } ?: clearError()
    }

    private suspend fun FlowCollector<Any>.getPosition(location: Location) {

        val local = repository.getLocalStringValue()
        val jsonObject = ApiRequests.buildPositionQuery(local, location)
        safeApiCall { repository.fetchRemoteProfile(jsonObject) }?.let {
            // The raw text is emitted before parsing, so collectors get it even when parsing
            // fails.
            emit(it.toString())

            try {
                // Only the first "/" segment is read: "0" clears state and route and emits 1,
                // otherwise it becomes the queue range, so "3/x" posts 3. A non-numeric segment
                // throws and is ignored.
                val answer = it.toString().split("/")
                if (answer[0] == "0") {
                    repository.saveState(false)
                    repository.saveRoute(null)
                    emit(1)
                } else {
                    val queryRange = answer[0].toInt()
                    postQueueRange(queryRange)
                }
            } catch (e: Throwable) {
                // A malformed response is ignored
            }

        }

    }

    private suspend fun FlowCollector<Int>.changeStatus(checked: Boolean) {
        showLoading()
        safeApiCall { repository.run {
                if (checked) {
                    fetchRemoteCount()
                } else {
                    fetchRemoteTotal()
                } }
        }.also { returnCode ->
            hideLoading()
            when (returnCode) {
                1 -> {
                    val state = if (checked) 1 else 2
                    // Turning off (state 2) clears the saved state only when the local valid flag
                    // is not set.
                    repository.takeIf { repo -> state == 2
                        && !repo.isLocalValidFlag() }?.saveState(false)
                    repository.saveLimit(state)
                    emit(state)
                }
                2 -> emit(3)
                3 -> emit(5)
                null -> clearError()
                else -> emit(4)
            }
        }

    }

    private suspend fun FlowCollector<SettlementResponse?>.getReportSettlement(
        startDate: String,
        endDate: String,
        driverId: String,
        currencyISO: String,
        statistics: Boolean
    ) {
        showLoading()
        val option = repository.run {
            ApiRequests.buildStatisticsQuery(getLocalBookName(), startDate, endDate,
                    driverId, currencyISO, statistics)
        }
        safeApiCall { repository.fetchRemoteTokens(option) }.also {
            hideLoading()
            // A null result from a failed call is still emitted; responses with any code other
            // than 200 are dropped.
            if (it == null || it.returnCode == 200) {
                emit(it)
            }
        }
    }

    private suspend fun FlowCollector<BalanceResponse?>.checkBalance(location: LatLng) {

        // Compared with false, so a null status does not stop the check.
        if (getCarHailingStatus() == false) {
            return
        }
        if (!repository.isLocalPinned()) {
            return
        }

        val jsonObject = JSONObject().also { option ->
            JSONArray().also {
                // Longitude goes before latitude.
                it.put(location.longitude)
                it.put(location.latitude)
                option.put("geo", it)
            }
        }
        emit(safeApiCall { repository.fetchRemoteBalance(jsonObject) })
    }

}
