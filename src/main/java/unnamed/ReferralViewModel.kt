package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The referral code screen: the stored code and whether it was edited (it may be edited once),
 * editing it (`api/v3/referral/edit_code`), locking it before the first share
 * (`api/v3/referral/edited_code`) and the share message (`api/setting/referral_social`).
 */
class ReferralViewModel @Inject constructor() : AppViewModel() {

    val referralCodeLiveData = LiveData2<ReferralCodeInfo>()
    val referralDataLiveData = LiveData2<ReferralData>()
    val referralResultLiveData = LiveData2<ReferralResult>()
    val codeErrorLiveData = LiveData2<ReferralResult>()

    val referralCodeInfo: ReferralCodeInfo? get() = repository.getReferralInfo()
    val userSession: UserSession? get() = repository.getUserSession()
    val profile: Balance2? get() = repository.getDriverInfo()

    /** The fleet's referral domain, where the referral and refer links point. */
    val appUrl: String? get() = FleetInfoStore.INSTANCE.getReferralDomain(repository.fleetDb)?.takeIf { it.isNotEmpty() }
    /** Without a referral domain the links point at the dispatch server. */
    val fallbackUrl: String? get() = repository.getServerKey()?.takeIf { it.isNotEmpty() }
    /** The exported QR image's logo (its path on [qrImageBase]) and caption link: the fleet's logo and website. */
    val qrImageParts: List<String?>? get() = repository.getCardTypes()?.let { listOf(it[1], it[0]) }
    val qrImageBase: String? get() = repository.getServerKey()

    fun saveCode(code: String) {
        showLoading()
        viewModelScope.launch {
            try {
                repository.remoteDataSource.editReferralCode(hashMapOf<String, Any>("referralCode" to code))
                hideLoading()
                referralCodeInfo?.let {
                    it.code = code
                    it.edited = true
                    repository.saveReferralInfo(it)
                }
                referralResultLiveData.value = ReferralResult(code)
            } catch (e: ApiException) {
                hideLoading()
                codeErrorLiveData.value = ReferralResult(e.error)
            } catch (e: Exception) {
                hideLoading()
                codeErrorLiveData.value = ReferralResult(null)
            }
        }
    }

    /** Locks the current code (it can't be edited once shared); the locked info then comes out. */
    fun requestShareQr() {
        val info = referralCodeInfo ?: return
        showLoading()
        viewModelScope.launch {
            try {
                repository.remoteDataSource.updateKeyReferralEdited(hashMapOf<String, Any>("referralCode" to (info.code ?: "")), repository.getServerKey() ?: "")
                hideLoading()
                info.edited = true
                repository.saveReferralInfo(info)
                referralCodeLiveData.value = info
            } catch (e: Exception) {
                hideLoading()
                postError(e)
            }
        }
    }

    /** Fetches the share message for [code]. */
    fun editReferralCode(code: String) {
        showLoading()
        viewModelScope.launch {
            try {
                val reply = repository.remoteDataSource.getReferralCodeUrl(repository.getFleetId() ?: "", "", code, repository.getServerKey() ?: "")
                val data = repository.remoteDataSource.gson.fromJson(reply, ReferralData::class.java)
                hideLoading()
                referralDataLiveData.value = data
            } catch (e: Exception) {
                hideLoading()
                postError(e)
            }
        }
    }
}
