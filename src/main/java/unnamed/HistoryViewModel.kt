package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class HistoryViewModel @Inject constructor() : AppViewModel() {

    val transportReceipts = LiveData2<ReceiptResponse>()
    val transportError = LiveData2<Any>()

    val deliveryReceipts = LiveData2<ReceiptResponse>()
    val deliveryError = LiveData2<Any>()

    val intercityReceipts = LiveData2<ReceiptResponse>()
    val intercityError = LiveData2<Any>()

    fun isTransportEnabled(): Boolean {
        return getRepository().isLocalOpenFlag()
    }

    fun isDeliveryEnabled(): Boolean {
        return getRepository().isLocalConfirmed()
    }

    fun isIntercityEnabled(): Boolean {
        return getRepository().isLocalConnected()
    }

    fun isPaymentEnabled(): Boolean {
        return getRepository().isLocalPublished()
    }

    fun getPageCount(): Int {
        return getRepository().getLocalIndex()
    }

    fun getDriverId(): String {
        return getRepository().getLocalKey()
    }

    /**
     * Load receipts
     */
    fun getListReceipts(page: Int, pageSize: Int, type: String?) {
        // Throws when no local tag is stored.
        val userId = getRepository().getLocalTag()!!
        val userName = getRepository().getLocalBookName()

        val receiptList = ApiRequests.buildBookingsQuery(
            page, userId, userName, pageSize, type
        )

        // Results are routed by type. A null or unrecognised type gets no result and no error on
        // any LiveData.
        viewModelScope.executeRequest(block = { getRepository().fetchRemoteMatches(receiptList) }, onSuccess = {
            if (type != null) {
                // Each type has its own receipts and error LiveData, so the lists load and fail
                // independently.
                when (type) {
                    "transport" -> transportReceipts.setData(it)
                    "delivery" -> deliveryReceipts.setData(it)
                    "intercity" -> intercityReceipts.setData(it)
                }
            }
        }, onError = {
            if (type != null) {
                when (type) {
                    "transport" -> transportError.setData(it)
                    "delivery" -> deliveryError.setData(it)
                    "intercity" -> intercityError.setData(it)
                }
            }
        })
    }
}
