package com.ralvalix.driver.ui.main

import android.location.Location
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import unnamed.LocalRemoteRepository

class MainViewModel {

    fun getSettingMarketplace(location: Location): Flow<ZonesResponse?> = flow {
        showLoading()
        val selectedLocal = repository().getLocalVehicleInfo()
        // If no vehicle is saved, an empty vehicle type is queried.
        val vehicleType = selectedLocal?.vehicleType ?: ""
        val queries = ApiRequests.buildNearbyVehicleQuery(vehicleType, location)
        val response = safeCall { repository().fetchRemoteTrips(queries) }
        if (response == null) showError()
        else {
            // Every returned zone is flagged as current; nothing is emitted when there are no zones
            response.zones?.value?.forEach { it.currentZone = true } ?: return@flow
            emit(response)
            hideLoading()
        }
    }

    fun getWalletBalance(): Flow<ChecklistModel?> = flow {
        val zoneId = repository().getLocalTitleText()
        val userName = repository().getLocalBookListNames()
        val currencyISO = userName?.get(0)?.iso
        showLoading()
        val queries = HashMap<String, String>()
        // zoneId takes precedence, so at most one of zoneId or currencyISO is sent.
        if (!zoneId.isNullOrEmpty()) queries["zoneId"] = zoneId
        else if (!currencyISO.isNullOrEmpty()) queries["currencyISO"] = currencyISO
        else showError()
        val checklistResponse = safeCall { repository().fetchRemoteSummary(queries) }
        emit(checklistResponse)
        hideLoading()
    }

    fun joinQueue(
        queueId: String,
        location: Location
    ): Flow<ForceQueueModel?> = flow {
        showLoading()
        val queries = ApiRequests.buildQueueLocation(queueId, location.latitude, location.longitude)
        val response = safeCall { repository().fetchRemoteCardList(queries) }
        if (response == null) showError()
        else {
            hideLoading()
            // Only returnCode 1 stores the queue id, position and route, but the response is
            // emitted for any code.
            if (response.returnCode == 1) {
                repository().saveCredentials(true, response.queueId, response.position)
                repository().saveRoute(response.queueInfo)
            }
            emit(response)
        }
    }

    fun leaveQueue(): Flow<Int?> = flow {
        val queueCode = repository().getLocalStringValue()
        val queries = ApiRequests.buildQueueGeoBody(queueCode, null)
        showLoading()
        val response = safeCall { repository().fetchRemoteTrip(queries) }
        hideLoading()
        // Local queue state is cleared and a value emitted only when the leave succeeds with
        // returnCode 1.
        if (response == null || response.returnCode != 1) showError()
        else {
            repository().saveState(false)
            repository().saveVersion(0)
            emit(response.returnCode)
        }
    }

    fun getEarning(): Flow<EarningResponse?> = flow {
        var currency = getCurrentCurrency()
        if (currency == null) currency = getZones()?.get(0)
        val currencyISO = currency?.iso
        // Without a currency ISO from the current currency or the first zone, the flow completes
        // without emitting anything.
        if (currencyISO.isNullOrEmpty()) return@flow

        val calendar = Calendar.getInstance(Locale("vi", "VN"))
        val pattern = "yyyy-MM-dd HH:mm:ss"
        // Locale.US keeps the formatted digits ASCII. The calendar's locale does not change its
        // time zone, so the timestamp is in the device default zone.
        val simple = SimpleDateFormat(pattern, Locale.US)
        val time = simple.format(calendar.time)

        val user = repository().getLocalMap()
        val fleetId = user["fleetId"] ?: ""
        val driverId = user["userId"] ?: ""
        val queries = ApiRequests.buildDriverTimeQuery(fleetId, time, driverId, currencyISO)

        val response = safeCall { repository().fetchRemoteHistoryList(queries) }
        // When the server returns no currency, the ISO used for the request is filled in.
        if (response?.currencyISO.isNullOrEmpty()) response?.currencyISO = currencyISO
        emit(response)
    }

    fun repository(): LocalRemoteRepository = LocalRemoteRepository

    fun showLoading() {}
    fun hideLoading() {}
    fun showError() {}

    fun getCurrentCurrency(): Currency? = null
    fun getZones(): List<Currency>? = null
}
