/*
 * Runs a face-mask photo check. It uploads the file as a PNG multipart field named "file", counts
 * attempts in retryCount and posts the outcome to verifyResult. maskStatus carries the screen's
 * progress state, and the limits come from the repository's config.
 */
package unnamed

import com.ralvalix.driver.ui.main.MainActivity
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class FaceMaskViewModel @Inject constructor() : AppViewModel() {

    val maskStatus = LiveData2<Int>()

    val verifyResult = LiveData2<Int>()

    /**
     * Increased once per verifyFaceMask call, whether it succeeds or fails, and compared against
     * the configured skip limit.
     */
    private var retryCount = 0

    fun getFaceMaskConfig(): FleetInfo.FaceMaskAuth? {
        return repository.getFaceMaskAuth()
    }

    fun isFaceMaskRequired(): Boolean {
        return repository.isFaceMaskRequired()
    }

    fun setMaskVerifying() {
        maskStatus.value = 1
    }

    fun setMaskDone() {
        maskStatus.value = 2
    }

    fun resetFaceMask() {
        repository.saveVerificationTime()
    }

    fun verifyFaceMask(file: File){
        showLoading()
        retryCount++
        val requestFile: RequestBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestFile)
        // With no config or limit this falls back to 2 attempts: the first failed try posts -2 and
        // the second posts -1.
        val failTimes = getFaceMaskConfig()?.skipVerifyTimes ?: 2
        runRequest(CoroutineScope(Dispatchers.IO), {
            repository.verifyFaceMask(body)
        }, { result ->
            hideLoading()
            // On a positive result the open flag is cleared and the verification time saved before
            // 0 is posted.
            verifyResult.value = if(result.mask){
                MainActivity.setFaceMaskOpenFlag(false)
                repository.saveVerificationTime()
                0//verified
            }else {
                if(retryCount >=  failTimes){
                    -1//can't verify after failTime
                }else{
                    -2//can retry
                }
            }
        }, onError = {
            hideLoading()

            verifyResult.value = if(retryCount >=  failTimes){
                -1//can't verify after failTime
            }else{
                -2//can retry
            }
        })
    }
}
