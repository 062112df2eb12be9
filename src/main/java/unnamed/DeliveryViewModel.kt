/*
 * Runs the delivery screen's requests. Each action method builds a request body and calls the
 * repository or the directions API through runRequest in viewModelScope. It then publishes the
 * result into one of the private LiveData2 fields, which are exposed by matching getter methods.
 * Accepting or starting a booking changes the Booking2's status and startTrip flag, marks it as
 * the current booking and saves it, but only when the response carries the success code. The
 * loading overlay is shown before a request and hidden in its success callback, while the plain
 * properties read the repository, TripSettings or FleetInfoStore on every access.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class DeliveryViewModel @Inject constructor() : AppViewModel() {

    /**
     * Each field backs one getter method below, and callers set and observe values through those
     * getters rather than through the fields.
     */
    private val acceptOrderResult = LiveData2<AcceptResponse>()
    private val startJobResult = LiveData2<StatusResponse>()
    private val routeResult = LiveData2<DirectionsRoute>()
    private val distanceResult = LiveData2<DirectionsRoute>()
    private val menuDetailResult = LiveData2<MenuDetail>()
    private val menuItemsResult = LiveData2<String>()
    private val bookInfoResult = LiveData2<Booking2>()

    fun getDistanceResultLiveData(): LiveData2<DirectionsRoute> = distanceResult

    fun getCompletedCount(): Int = repository.getAddressFormat()

    /**
     * Returns the same repository value as reminderTimes.
     */
    fun getPendingCount4(): Int = repository.reminderMinutes()

    val isNotShopForYou: Boolean
        get() = !repository.isVerificationRequired(true)

    val balance: Double?
        get() = FleetInfoStore.INSTANCE.getMaxDispatchDistance(repository.localDataSource.database)

    /**
     * The currency and the selected items form the request body. On failure the detail value is
     * cleared and the error state reset, so observers are not left holding an earlier detail.
     */
    fun loadMenuDetail(menuData: ShipmentOrder.MenuData, currencyISO: String, index: Int) {
        val postBody = HashMap<String, Any?>()
        postBody["currency"] = currencyISO
        postBody["items"] = menuData.selectedItems

        runRequest(
            scope = viewModelScope,
            block = { repository.getMenuDetail(postBody) },
            onSuccess = { menuDetail ->
                getMenuDetailLiveData().value = menuDetail
            },
            onError = {
                getMenuDetailLiveData().clear()
                clearError()
            }
        )
    }

    // Returns the URL hint of the first cash-on-pickup or cash-on-delivery item
    fun findUrlHint(menu: MenuCatalog?): String? {
        // Categories are scanned in order and the first one with a matching item wins. For
        // example, categories [A with no match, B with x(cashOnDelivery) then y(cashOnPickup)]
        // give x's urlHint. A null menu, categories, items or rules, or no match at all, gives
        // null, as does a matching item whose urlHint is null.
        return menu?.categories?.firstNotNullOfOrNull { category ->
            category.items?.firstOrNull { it.rules?.fieldKey == "cashOnPickup" || it.rules?.fieldKey == "cashOnDelivery" }
        }?.rules?.urlHint
    }

    /**
     * A null menuId returns with no request and no LiveData change. Otherwise the menu's URL hint,
     * which may be null, is posted, and a failure clears the value.
     */
    fun loadMenuItems(menuId: String?, currencyISO: String) {
        if (menuId == null) return
        runRequest(
            viewModelScope,
            { repository.getMenu(menuId, currencyISO) },
            { response ->
                getMenuItemsLiveData().value = findUrlHint(response.data)
            },
            onError = {
                getMenuItemsLiveData().clear()
            }
        )
    }

    fun getMenuDetailLiveData(): LiveData2<MenuDetail> = menuDetailResult

    fun getStartJobLiveData(): LiveData2<StatusResponse> = startJobResult

    /**
     * Gives an empty string when TripSettings returns null.
     */
    val region: String
        get() = TripSettings.founderFundUrl(repository) ?: ""

    fun getMenuItemsLiveData(): LiveData2<String> = menuItemsResult

    val isOnline: Boolean
        get() = TripSettings.is24Hour(repository)

    val isVerified: Boolean
        get() = TripSettings.showTotalWithoutPromo(repository)

    val hasActiveTrip: Boolean
        get() = repository.getCurrentTrip() != null

    /**
     * A null booking or bookId returns before the loading overlay is shown or anything is sent.
     */
    fun startJob(book: Booking2?, location: Location?) {
        if (book == null) return
        val bookId = book.bookId ?: return

        val body = JSONObject()
        body.put("bookId", bookId)

        // The geo array is built in longitude, latitude order and is left out entirely when there
        // is no location.
        location?.let {
            val geo = JSONArray()
            geo.put(it.longitude)
            geo.put(it.latitude)
            body.put("geo", geo)
        }

        showLoading()

        runRequest(
            viewModelScope,
            { repository.startTripStatus(body) },
            { response ->
                hideLoading()
                // Only return code 1 counts as success here, while acceptOrder checks for 200. The
                // response is posted to observers whatever its code.
                if (response.returnCode == 1) {
                    val deliveryInfo = book.deliveryInfo
                    val isDelivery = book.deliveryInfo

                    // For example, deliveryInfo present with isShopForYou true and cashOnPickUp
                    // false gives status 15. A null deliveryInfo, or cashOnPickUp true, gives 3.
                    book.status = if (deliveryInfo != null && deliveryInfo.isShopForYou &&
                        isDelivery != null && !isDelivery.cashOnPickUp
                    ) {
                        15
                    } else {
                        3
                    }

                    // The current booking, startTrip and the saved book change only on the success code.
                    repository.setCurrentBookId(book.bookId)
                    book.isStartTrip = true
                    repository.saveBook(book)
                }
                getStartJobLiveData().value = response
            },
            onError = {
                clearError()
            }
        )
    }

    fun acceptOrder(book: Booking2, location: Location) {
        showLoading()

        val postBody = HashMap<String, Any>()
        // bookId is force-unwrapped, so a booking without an id throws before any request is made.
        postBody["bookId"] = book.bookId!!
        postBody["geo"] = arrayListOf(location.longitude, location.latitude)

        runRequest(
            viewModelScope,
            { repository.acceptJob(postBody, book.isReservation) },
            { response ->
                hideLoading()
                // Any other code leaves the booking unchanged and unsaved, but the response is
                // still posted.
                if (response.returnCode == 200) {
                    // A reservation is accepted without starting the trip: status 2, startTrip
                    // false and it does not become the current booking. Other bookings start the trip at once.
                    if (book.isReservation) {
                        book.isStartTrip = false
                        book.status = 2
                    } else {
                        repository.setCurrentBookId(book.bookId)
                        book.isStartTrip = true

                        val deliveryInfo = book.deliveryInfo
                        val isDelivery = book.deliveryInfo

                        // Uses the same 15-or-3 rule as startJob.
                        book.status = if (deliveryInfo != null && deliveryInfo.isShopForYou &&
                            isDelivery != null && !isDelivery.cashOnPickUp
                        ) {
                            15
                        } else {
                            3
                        }
                    }

                    // The booking is saved in both branches, after its status has been set.
                    repository.saveBook(book)
                }
                getAcceptOrderLiveData().value = response
            },
            onError = {
                clearError()
            }
        )
    }

    /**
     * Both route methods send the same directions request, passing a new copy of the end waypoints
     * and the repository's travel mode. They differ only in which LiveData receives the route.
     */
    fun checkDistanceToPickUp(context: Context, start: String, end: Array<String>) {
        runRequest(
            viewModelScope,
            { getApiConfig(context).getDirectionsWithWaypoints(start, end.copyOf(), true, repository.travelMode()) },
            { response ->
                when (response) {
                    is DirectionsRoute -> getDistanceResultLiveData().value = response
                    is MapError -> if (response.code == 1) {
                        setApiConfig(null)
                        getMapToken()
                    } else {
                        clearError()
                    }
                }
            }
        )
    }

    fun displayRoute(context: Context, start: String, end: Array<String>) {
        runRequest(
            viewModelScope,
            { getApiConfig(context).getDirectionsWithWaypoints(start, end.copyOf(), true, repository.travelMode()) },
            { response ->
                when (response) {
                    is DirectionsRoute -> getRouteLiveData().value = response
                    is MapError -> if (response.code == 1) {
                        setApiConfig(null)
                        getMapToken()
                    } else {
                        clearError()
                    }
                }
            }
        )
    }

    fun getAcceptOrderLiveData(): LiveData2<AcceptResponse> = acceptOrderResult

    /**
     * A null id returns without showing loading. The Booking2 held in the response's response
     * field is posted, and failures go to postError instead of being cleared.
     */
    fun loadBookInfo(bookId: String?) {
        if (bookId == null) return

        val body = HashMap<String, String>()
        body["bookId"] = bookId

        showLoading()

        runRequest(
            viewModelScope,
            { repository.getBook(body) },
            { response ->
                hideLoading()
                getBookInfoLiveData().value = response.response
            },
            onError = { throwable ->
                postError(throwable)
            }
        )
    }

    fun getBookInfoLiveData(): LiveData2<Booking2> = bookInfoResult

    fun getRouteLiveData(): LiveData2<DirectionsRoute> = routeResult

    /** The QUp map renderer is used (QUpMap.loadMap). */
    val mapProvider: Boolean
        get() = FleetInfoStore.INSTANCE.isSwitchMap(repository.localDataSource.database)

    /** Minutes before a reservation's pick-up at which its reminder goes off. */
    val reminderTimes: Int
        get() = repository.reminderMinutes()
}
