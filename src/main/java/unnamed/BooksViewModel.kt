package unnamed

import java.io.File
import java.util.HashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class BooksViewModel : AppViewModel() {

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
     * تحميل تفاصيل الإيصال من الذاكرة المحلية إن وُجدت، وإلا من الخادم.
     */
    fun getReceipt(bookId: String): Flow<Booking?> = flow {
        // A cache hit emits and ends here, so no request is made and no loading indicator is
        // shown.
        val cachedBooking = findCachedReceipt(bookId)
        if (cachedBooking != null) {
            emit(cachedBooking)
            return@flow
        }

        val mapJson = JSONObject().apply { put("bookId", bookId) }
        showLoading()
        val responseConfig = safeRequest { repository.fetchReceipt(mapJson) }

        if (responseConfig == null) {
            handleError()
            emit(null)
            return@flow
        }

        hideLoading()
        
        // A non-200 reply emits null and stores nothing as a receipt. Only the book id goes to
        // saveBookName.
        if (responseConfig.returnCode != 200) {
            repository.saveBookName(bookId)
            emit(null)
            return@flow
        }

        // This assumes every 200 reply carries a body. A null body would throw inside the flow.
        val booking = responseConfig.response!!
        repository.saveReceipt(booking)
        emit(booking)
    }

    /**
     * استعلام عن معلومات رحلة الطيران عبر الـ Socket بناءً على رقم الرحلة والوقت.
     */
    fun callSocketFlightInfo(ident: String, time: Long?, faFlightId: String?): Flow<FlightInfo?> = flow {
        showLoading()
        val requestJson = JSONObject().apply {
            put("ident", ident)
            // With org.json, putting a null time removes the key, so departuretime is omitted when
            // time is null.
            put("departuretime", time)
            if (!faFlightId.isNullOrEmpty()) {
                put("faFlightID", faFlightId)
            }
        }
        
        val response = safeRequest { repository.fetchRemoteRecord(requestJson) }
        // On failure this flow emits nothing, so collectors see completion with no value.
        if (response == null) {
            handleError()
        } else {
            emit(response) 
        }
    }

    /**
     * استعلام عن رقم الطوارئ (SOS) الخاص بالموقع المحدد.
     */
    fun getSOSNumber(lng: Double, lat: Double): Flow<SOSNumberResponse?> = flow {
        val requestJson = JSONObject().apply {
            // Order is longitude then latitude, e.g. [46.7, 24.7].
            put("geo", JSONArray(arrayListOf(lng, lat)))
        }
        
        val response = safeRequest { repository.fetchRemoteInvoice(requestJson) }
        response?.let { repository.saveNumber(it.sosPhoneNumber) }
        
        emit(response)
    }

    /**
     * رفع صورة مرفقة بالحجز وإرجاع روابط الملفات المرفوعة مع ترتيب المحطة.
     */
    fun uploadFile(bookId: String, file: File, recipient: ShipmentOrder.Stop?, pendingAction: Int): Flow<Pair<Int?, List<String>>> = flow {
        val bodyText = bookId.toRequestBody("text/plain".toMediaTypeOrNull())
        // The part is always labelled image/png, whatever the file's extension.
        val requestFile = file.asRequestBody("image/png".toMediaTypeOrNull())
        val bodyFile = MultipartBody.Part.createFormData("files", file.name, requestFile)

        showLoading()
        val responseFiles = safeRequest { repository.fetchRemoteZones(bodyFile, bodyText) }
        hideLoading()
        
        if (responseFiles == null) {
            // On failure the list is empty, and the order is null when there is no recipient.
            emit(recipient?.order to arrayListOf<String>())
            return@flow
        }
        
        // المسارات النسبية تُكمَّل بعنوان الخادم الأساسي
        val mappedUrls = responseFiles.map { relativePath ->
            if (relativePath.startsWith("http")) relativePath else repository.localKey + relativePath
        }

        repository.saveBookTags(bookId, pendingAction == 1235, mappedUrls)
        emit(recipient?.order to mappedUrls)
    }
}
