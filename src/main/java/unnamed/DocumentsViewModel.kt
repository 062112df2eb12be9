/*
 * Loads the document list for the driver type taken from the repository's localPath and publishes
 * it through documentsResult. The loading overlay stays up for the request and is hidden on both
 * success and failure.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import java.util.ArrayList
import javax.inject.Inject
import org.json.JSONObject

class DocumentsViewModel @Inject constructor() : AppViewModel() {

    private val documentsResult = LiveData2<ArrayList<Document>>()

    /**
     * Falls back to an empty string when localPath is null, and that empty value is still sent as
     * driverType.
     */
    fun getDriverType(): String = repository.localPath ?: ""

    fun loadDocuments() {
        val body = JSONObject()
        body.put("driverType", getDriverType())
        showLoading()

        launchRequest(
            scope = viewModelScope,
            block = { repository.getDocuments(body) },
            onSuccess = { documents ->
                hideLoading()
                getDocumentsLiveData().value = documents
            },
            onError = {
                hideLoading()
                clearError()
            }
        )
    }

    fun getDocumentsLiveData(): LiveData2<ArrayList<Document>> = documentsResult
}
