package unnamed

import androidx.lifecycle.viewModelScope
import java.util.HashMap
import javax.inject.Inject
import org.json.JSONObject

class AddCardViewModel @Inject constructor(): AppViewModel() {

    val clientSecretResult = LiveData2<String>()
    val paymentResponse = LiveData2<ApiResponse2>()

    fun getEmail(): String {
        // Throws NullPointerException when no local store is available.
        return repository.getEmail()
    }

    fun getCreditCard(): PaymentGateway {
        return repository.getCard("credit")
    }

    fun hasSavedCard(): Boolean {
        return repository.hasWalletZone()
    }

    fun getSavedCardNumber(isLast4: Boolean): String {
        return repository.getPublishableKey(isLast4).orEmpty()
    }

    fun setEmail(emailSave: String) {
        repository.saveEmail(emailSave)
    }

    fun getClientSecret() {
        showLoading()
        val queries = HashMap<String, Any>()
        // The "type" query is always sent with an empty value.
        queries["type"] = ""
        launchRequest(
            viewModelScope,
            block = { repository.requestClientSecret(queries) },
            onSuccess = {
                clientSecretResult.value = it.response?.clientSecret
            },
            onError = { onRequestFailed() }
        )
    }

    fun callAPIAddCard(loading: Boolean, paymentObject: JSONObject) {
        // The spinner is shown only when requested, but hideLoading runs on every success either
        // way.
        if (loading)
            showLoading()
        launchRequest(
            viewModelScope,
            block = { repository.createCreditToken(paymentObject) },
            onSuccess = {
                hideLoading()
                paymentResponse.value = it
            },
            onError = { onRequestFailed() }
        )
    }
}
