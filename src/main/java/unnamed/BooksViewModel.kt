package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject
import java.util.HashMap

class BooksViewModel {

    fun getBookingFinished(tripId: String): Flow<Trip?> {
        return flow {
            val trip = ViewUtils.performRequest { repository.getFinishedBooking(tripId) }
            if (trip == null) {
                // The failure hook runs first, then null is still emitted.
                onRequestFailed()
            }
            emit(trip)
        }
    }

    fun getContacts(): Flow<List<EmergencyContact>?> {
        return flow {
            val response = ViewUtils.performRequest { repository.getEmergencyContacts() }
            // Any response other than a returnCode of 200, or no response at all, is emitted as
            // null.
            if (response != null && response.returnCode == 200)
                emit(response.response)
            else
                emit(null)
        }
    }

    fun getFleetInfo(fleetId: String, vehicleType: String, corporateId: String?): Flow<DestinationInfoResponse?> {
        return flow {
            // A null corporateId is sent as an empty string.
            val jsonObject: JSONObject = ApiRequests.buildVehicleRequest(fleetId, vehicleType, corporateId ?: "")
            val hc = ViewUtils.performRequest { repository.getFleetInfo(jsonObject) }
            emit(hc)
        }
    }

    fun getMenuDetail(currencyISO: String?, menuData: ShipmentOrder.MenuData): Flow<MenuDetail?> {
        return flow {
            val request = HashMap<String, Any?>()
            request["currency"] = currencyISO
            request["items"] = menuData.selectedItems
            val ad = ViewUtils.performRequest { repository.getMenuDetail(request) }
            if (ad == null) {
                onRequestFailed()
            }

            emit(ad)
        }
    }

    fun getMenuItems(menuId: String?, currencyISO: String?): Flow<String?> {
        return flow {
            if (menuId == null) return@flow
            val bd = ViewUtils.performRequest { repository.getMenuItems(menuId, currencyISO) }
            bd?.let { emit(menuItemsToString(it.data)) }
        }
    }

    fun getReceipt(queries: JSONObject): Flow<Trip?> {
        return flow {
            val response = fetchReceipt(queries)
            emit(response)
        }
    }

    private suspend fun fetchReceipt(queries: JSONObject): Trip? {
        return ViewUtils.performRequest { repository.getReceipt(queries) }
    }

    /**
     * Must be assigned before any returned flow is collected. The flows are cold and read it only
     * at collection.
     */
    internal lateinit var repository: DefaultRepository
}
