/*
 * Feeds the receipt history screen: it answers feature checks against fleet settings read through
 * FleetInfoStore, and it loads paged receipts for one service type at a time. Each type
 * (transport, delivery, intercity) has its own pair of result and error LiveData2 fields.
 * Observers of one type therefore never see another type's data, and a failure in one type leaves
 * the others' fields untouched.
 */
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
        return FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleetDb)
    }

    /** The fleet runs rides (its transport service). */
    fun isTransportActive(): Boolean = FleetInfoStore.INSTANCE.isTransportActive(repository.fleetDb)

    fun isDeliveryEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isDeliveryFleet(repository.fleetDb)
    }

    fun isIntercityEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isIntercityActive(repository.fleetDb)
    }

    fun isPaymentEnabled(): Boolean {
        return FleetInfoStore.INSTANCE.isMultiGateway(repository.fleetDb)
    }

    fun getPageCount(): Int {
        return FleetInfoStore.INSTANCE.getGoogleAddress(repository.fleetDb)
    }

    /** The dispatch server's address, which the receipts' vehicle image paths are under. */
    fun getDriverId(): String {
        // Falls back to an empty string when the repository holds no value.
        return repository.getServerKey() ?: ""
    }

    /** The address form the delivery rows show (Address2.shortAddress). */
    fun getAddressFormat(): Int = getPageCount()

    /**
     * Load receipts
     */
    fun loadReceipts(page: Int, pageSize: Int, type: String?) {
        // Throws when no driver id is stored.
        val userId = repository.getDriverId()!!
        // The query combines the page index and size with the stored driver id and username, plus
        // the type filter, which may be null.
        val userName = repository.getUsername()

        val receiptList = ApiRequests.buildBookingsQuery(
            page, userId, userName, pageSize, type
        )

        // No loading indicator is shown for this request. Results are routed by type, and a null
        // type or any string other than the three listed drops both the result and the error.
        runRequest(viewModelScope, block = { repository.fetchReceipt(receiptList) }, onSuccess = {
            if (type != null) {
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
