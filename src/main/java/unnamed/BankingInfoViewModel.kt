/*
 * A view model that loads, updates and removes a driver's bank profile and uploads verification
 * documents, publishing each outcome through its LiveData2 fields. initialize starts
 * checkRequiredFields once, which fetches the verification result and banking status and caches
 * the bank response in bankInfo. updateBankingInfo reads that cache to fill in missing document
 * ids and, on success, keeps the address fields. saveBankingInfo persists those fields, so it is
 * meant to follow a successful update.
 */
package unnamed

import android.content.Context

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.HashMap

import javax.inject.Inject

class BankingInfoViewModel @Inject constructor() : AppViewModel() {
    /**
     * These six fields are set only in the success handler of updateBankingInfo and are still null
     * until then.
     */
    private var address: String? = null
    private var state: String? = null
    private var zip: String? = null
    private var city: String? = null
    private var birthDay: String? = null
    private var nric: String? = null
    /**
     * Cached by checkRequiredFields so that updateBankingInfo can reuse earlier document ids when
     * the caller passes none.
     */
    private var bankInfo: VerifyBankResult.Response? = null

    val bankInfoResult = LiveData2<VerifyBankResult?>()

    private val verificationResult = LiveData2<VerificationResult?>()
    val verificationResultLiveData: LiveData2<VerificationResult?> get() = verificationResult

    val updateResult = LiveData2<SaveBankResult?>()
    val removeResult = LiveData2<Any>()

    val uploadResult = LiveData2<DocumentUploadResult>()
    fun getCreditGateway(): String {
        return repository.getCard("credit")?.gateway ?: "Stripe"
    }

    val currentDriver: DriverDetails? get() = repository.getDriverDetails()

    // An active wallet other than GCash wins; otherwise the credit card gateway is used
    fun getPreferredGateway(): String {
        val wallet = repository.getCard("Wallet")
        // For example, an active wallet with gateway "gcash" is skipped by the case-insensitive
        // check and the credit gateway is used; an active wallet with a null gateway yields
        // "Stripe".
        return if (wallet != null && wallet.isActive && !"GCash".equals(wallet.gateway, ignoreCase = true)) {
            wallet.gateway ?: "Stripe"
        } else {
            repository.getCard("credit")?.gateway ?: "Stripe"
        }
    }

    val fleetId: String
        get() {
            // Takes the second token provider entry, giving "" when the list is null or has fewer
            // than two entries.
            return repository.getTokenProviders()?.getOrNull(1) ?: ""
        }
    val bankAccountConfig: Balance2? get() = repository.getDriverInfo()
    val driverSettings: DriverSettings? get() = repository.getBankingSetting()

    // Main function to check required fields
    fun checkRequiredFields() {
        showLoading()

        val request = hashMapOf<String, Any>(
            "gateway" to getPreferredGateway(),
            "fleetId" to repository.getFleetId(),
            "appName" to "woma_d"
        )

        viewModelScope.launch {
            // The two calls run one after the other, and each is wrapped in runCatching, so a
            // failure becomes null without stopping the second call or the coroutine.
            val fleetId = kotlin.runCatching {
                repository.checkRequiredFields(request)
            }.getOrNull()

            val bankInfo = kotlin.runCatching {
                val req = HashMap<String, Any>()
                repository.checkBankingStatus(req)
            }.getOrNull()

            // Results are posted on the main thread, and null values are posted too, so observers
            // learn that a call failed.
            withContext(Dispatchers.Main) {
                hideLoading()
                verificationResult.value = fleetId

                // Keeps the response part for the document fallback in updateBankingInfo.
                this@BankingInfoViewModel.bankInfo = bankInfo?.response
                bankInfoResult.value = bankInfo
            }
        }
    }

    fun getStoredValue(first: Boolean): String = repository.getPublishableKey(first).orEmpty()

    fun removeBankingInfo() {
        showLoading()
        val request = hashMapOf<String, Any>()
        // On failure, observers receive null in removeResult instead of a result.
        launchRequest(viewModelScope,
            { repository.removeBankProfile(request) },
            { result -> hideLoading(); removeResult.value = result },
            onError = { clearError(); removeResult.value = null })
    }

    fun updateBankingInfo(
        bankName: String, accName: String, branchNumber: String,
        accNumber: String, ssn: String, document: String,
        birthDay: String, address: String, zip: String,
        city: String, state: String, checkNumber: String,
        swiftCode: String?, NRIC: String, phone: String,
        email: String, verificationDocument: String?,
        additionalDocument: String?
    ) {
        showLoading()

        // A null or empty document id falls back to the id cached from the last banking status
        // check; for example, "" with a cached "f9" sends "f9".
        val request = ApiRequests.buildDriverBankInfo(
            fleetId = repository.getFleetId(),
            bankName = bankName,
            accName = accName,
            branchNumber = branchNumber,
            accNumber = accNumber,
            ssn = ssn,
            document = document,
            birthDay = birthDay,
            address = address,
            zip = zip,
            city = city,
            state = state,
            checkNumber = checkNumber,
            swiftCode = swiftCode,
            nric = NRIC,
            phone = phone,
            email = email,
            verificationDocument = verificationDocument?.takeIf { it.isNotEmpty() } ?: bankInfo?.bankInfo?.verificationDocument,
            additionalDocument = additionalDocument?.takeIf { it.isNotEmpty() } ?: bankInfo?.bankInfo?.additionalDocument
        )

        // On success, the address-related arguments are stored so that a later saveBankingInfo
        // call writes them.
        launchRequest(viewModelScope,
            { repository.updateBankingInfo(request) },
            { result ->
                this.address = address
                this.state = state
                this.zip = zip
                this.city = city
                this.birthDay = birthDay
                this.nric = NRIC
                hideLoading(); updateResult.value = result
            },
            onError = { clearError(); updateResult.value = null })
    }

    fun saveBankingInfo() {
        // Passes the values from the last successful update, or nulls if there has been none.
        repository.saveProfile(address, state, zip, city, birthDay, nric)
    }

    override fun initialize(context: Context) {
        super.initialize(context)
        // The flag is cleared before the check is launched, so later initialize calls skip it
        // until active is set again.
        if (active) {
            active = false
            checkRequiredFields()
        }
    }

    fun uploadDocuments(document: String?, addlDocument: String?) {
        showLoading()

        viewModelScope.launch {
            var documentResult: UploadResponse? = null
            var addlResult: UploadResponse? = null

            val request = hashMapOf<String, Any>(
                "gateway" to getCreditGateway()
            )

            // Empty ids and "-1" mean there is nothing to upload
            if (!(document.isNullOrEmpty() || document.equals("-1", false))) {
                // Both uploads share one request map, so the second overwrites the
                // "verificationDocument" key. For example, document "a" with addlDocument "-1"
                // makes only one upload.
                documentResult = kotlin.runCatching {
                    request["verificationDocument"] = document
                    repository.uploadDocumentStripe(request)
                }.getOrNull()
            }
            if (!(addlDocument.isNullOrEmpty() || addlDocument.equals("-1", false))) {
                addlResult = kotlin.runCatching {
                    request["verificationDocument"] = addlDocument
                    repository.uploadDocumentStripe(request)
                }.getOrNull()
            }

            withContext(Dispatchers.Main) {
                val result = DocumentUploadResult()
                // A file id is copied only when returnCode is 200; a skipped or failed upload
                // leaves its field unset.
                documentResult?.also { upload ->
                    if (upload.returnCode == 200) {
                        val resp = upload.response
                        result.documentFileId = resp?.fileId
                    }
                }
                addlResult?.also { upload ->
                    if (upload.returnCode == 200) {
                        val resp = upload.response
                        result.addlDocumentFileId = resp?.fileId
                    }
                }
                hideLoading()
                // One result is posted even when neither document was uploaded.
                uploadResult.value = result
            }
        }
    }
}
