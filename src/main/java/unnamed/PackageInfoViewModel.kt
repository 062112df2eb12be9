package unnamed

import androidx.lifecycle.viewModelScope
import java.util.HashMap
import javax.inject.Inject

class PackageInfoViewModel @Inject constructor() : AppViewModel() {

    val menuDetail = LiveData2<MenuDetail>()
    /**
     * The cache key is only the position. Currency and items are not part of it.
     */
    private val detailCache = HashMap<Int, MenuDetail>()

    fun getMenuDetail(menuData: MenuData, currencyISO: String, position: Int) {
        // A cache hit skips the network call entirely.
        if (detailCache[position] != null) {
            menuDetail.set(detailCache[position])
            return
        }
        val payload = hashMapOf(
            "currency" to currencyISO,
            "items" to menuData.selectedItems
        )
        // Only successes are cached, so after an error the next call fetches again.
        viewModelScope.launchRemote(
            actionRemote = { getRepository().fetchRemoteLimits(payload) },
            remoteSuccess = {
                detailCache[position] = it
                menuDetail.set(it)
            },
            remoteError = {
                menuDetail.setError()
                clearError()
            }
        )
    }
}
