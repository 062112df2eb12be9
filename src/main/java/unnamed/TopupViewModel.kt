/*
 * Publishes wallet, card and top-up data through LiveData2 fields filled by server requests, and
 * reads other values straight from the repository. Every request method runs launchRequest on
 * viewModelScope, and the success path hides loading before it sets a field. The error paths
 * differ by method. getValueDefault hides loading and posts null. getWalletBalance calls
 * onRequestError and posts null. The other request methods call only onRequestError and leave
 * their field unchanged. Observers should therefore not count on a null to signal every failure.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class TopupViewModel @Inject constructor() : AppViewModel() {
    val walletBalance = LiveData2<WalletBalanceResponse>()
    val cards = LiveData2<PaymentListResponse>()
    val topUpResult = LiveData2<PaymentIntentResponse>()
    val gcashResult = LiveData2<TopUpGCashResponse>()
    val deleteCardResult = LiveData2<DeleteCardResponse>()
    val driverApps = LiveData2<ArrayList<ValueDefaultResponse.DefaultValue>>()
    /**
     * This getter and the next three read the repository on each access rather than caching a
     * value.
     */
    val selectedAccount: Balance2? get() = repository.getDriverInfo()
    val walletAccount: PaymentGateway? get() = repository.getCard("Wallet")
    val isZoneSet: Boolean get() = repository.hasWalletZone()

    val currency: String get() = repository.getServerKey()

    fun getValueDefault() {
        showLoading()
        launchRequest(viewModelScope,
            block = {
                repository.getDefaultValueTopup(repository.getFleetId())
            },
            onSuccess = { response ->
                hideLoading()
                driverApps.value = response.driverApp
            }, onError = {
                hideLoading()
                driverApps.value = null
            })
    }

    fun getWalletBalance() {
        // With no wallet zone id, nothing is requested, loading is never shown and walletBalance
        // keeps its last value.
        if (repository.getWalletZoneId() != null) {
            showLoading()
            val request = java.util.HashMap<String, Any>().also { params ->
                params["zoneId"] = repository.getWalletZoneId()!!
            }
            launchRequest(viewModelScope,
                block = {
                    repository.getWalletBalance(request)
                },
                onSuccess = { response ->
                    hideLoading()
                    walletBalance.value = response
                }, onError = {
                    onRequestError()
                    walletBalance.value = null
                })
        }
    }


    fun topUp(topUpObject: JSONObject) {
        showLoading()
        launchRequest(viewModelScope,
            block = {
                repository.topupDriverBalance(topUpObject)
            },
            onSuccess = { response ->
                hideLoading()
                topUpResult.value = response
            },
            onError = {
                onRequestError()
            }
        )
    }

    fun topupGCash(queries: HashMap<String, Any>) {
        showLoading()
        launchRequest(viewModelScope,
            block = {

                repository.topUpGCash(queries)

            },
            onSuccess = { response ->
                hideLoading()
                gcashResult.value = response
            },
            onError = {
                onRequestError()
            }
        )
    }

    /**
     * This only stores the id through saveTopUpCard. The server-side removal is done by
     * deleteCard.
     */
    fun removeCard(cardId: String) = repository.saveTopUpCard(cardId)

    fun deleteCard(jsonArray: JSONArray) {

        showLoading()
        val jsonObject = JSONObject()
        // The given array is sent wrapped under one key, for example {"listCard": [...]}.
        jsonObject.put("listCard", jsonArray)
        launchRequest(viewModelScope,
            block = {
                repository.deleteListCreditToken(jsonObject)

            },
            onSuccess = { response ->
                hideLoading()
                deleteCardResult.value = response
            },
            onError = {
                onRequestError()
            }
        )
    }

    fun clearTopUpState() = repository.clearTopUpCard()

    fun getListCard(currency: String) {
        showLoading()
        // The currency parameter shadows the currency property. Without a wallet zone, an empty
        // JSON object is sent. With a zone, both currencyISO and zoneId are added.
        val params = JSONObject().apply {
            if (isZoneSet) {
                put("currencyISO", currency)
                put("zoneId", repository.getWalletZoneId())
            }
        }
        launchRequest(viewModelScope,
            block = {
                repository.getListCard(params)
            },
            onSuccess = { response ->
                hideLoading()
                cards.value = response
            },
            onCache = { response ->
                repository.saveCards(response.paymentClearanceHouses)

            },
            onError = {
                onRequestError()
            }
        )
    }

    fun getCreditAccount(): PaymentGateway? = repository.getCard("credit")

    fun getWalletList() = repository.getCards()
}
