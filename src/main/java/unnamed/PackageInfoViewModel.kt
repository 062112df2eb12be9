/*
 * Fetches a package's menu detail for a list position, showing loading around the request and
 * publishing the result, or null on failure, through menuDetail.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import java.util.HashMap
import javax.inject.Inject

class PackageInfoViewModel @Inject constructor() : AppViewModel() {

    /** The package's item menu; null after a failed request. */
    val menuDetail = LiveData2<MenuDetail?>()
    private val detailCache = HashMap<Int, MenuDetail>()

    fun getMenuDetail(menuData: ShipmentOrder.MenuData, currencyISO: String, position: Int) {
        // A cache hit publishes the stored detail with no request or loading; keys are positions
        // only, so menu data and currency are not compared.
        if (detailCache[position] != null) {
            menuDetail.value = detailCache[position]
            return
        }
        val payload = hashMapOf<String, Any?>(
            "currency" to currencyISO,
            "items" to menuData.selectedItems
        )
        showLoading()
        runRequest(viewModelScope, { repository.getMenuDetail(payload) }, {
            hideLoading()
            detailCache[position] = it
            menuDetail.value = it
        }, {
            // Failures are never cached, so the next call for this position requests again.
            hideLoading()
            postError(it)
            menuDetail.value = null
        })
    }
}
