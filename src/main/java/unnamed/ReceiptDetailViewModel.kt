/*
 * Holds receipt screen state in LiveData2 fields that the view observes. loadMenuDetail and
 * sendMailReceipt each start a repository call on viewModelScope through launchRequest and publish
 * the outcome to the matching field. The three read-only properties query the repository on each
 * access.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReceiptDetailViewModel @Inject constructor(

) : AppViewModel() {
    val menuDetail = LiveData2<MenuDetail>()
    val mailSent = LiveData2<String>()
    val mailError = LiveData2<Any>()

    fun loadMenuDetail(
        menuData: ShipmentOrder.MenuData,
        currencyISO: String,
        index: Int
    ) {
        // The request body has two keys: the currency ISO code and the menu's selected items.
        val param = HashMap<String, Any>()
        param.put("currency", currencyISO)
        param.put("items", menuData.selectedItems)
        launchRequest(viewModelScope, {
            repository.getMenuDetail(param)
        }, {
            menuDetail.setValue(it)
        }) {
            // In the trailing handler, call() is used on menuDetail instead of giving it a value,
            // then clearError() runs.
            menuDetail.call()
            clearError()
        }
    }

    val currencyCode: String
        get() = repository.getServerKey() ?: ""

    val isMenuAvailable
        get() = FleetInfoStore.INSTANCE.isFormat24Hour(repository.fleetDb)

    val entryCount
        get() = FleetInfoStore.INSTANCE.getGoogleAddress(repository.fleetDb)

    fun sendMailReceipt(email: String, bookId: String, index: Int) {

        // Loading is shown before the request and hidden in both the success and the trailing
        // handler, so neither outcome leaves it showing.
        showLoading()
        var mailRequest = ApiRequests.buildManualEmailRequest(email, bookId, index)
        launchRequest(viewModelScope, {
            repository.sendMailApp(mailRequest)
        }, {
            hideLoading()
            mailSent.setValue(email)
        }) {
            hideLoading()
            mailError.setValue(it)
            clearError()
        }

    }

}
