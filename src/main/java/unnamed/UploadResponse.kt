package unnamed

import java.io.Serializable

/** Reply of `api/v3/gateway_file_id`: the gateway's id of an uploaded identity document. */
class UploadResponse : BaseResponse() {
    var response: Response? = null

    class Response : Serializable {
        var fileId: String? = null
    }
}

/** The gateway file ids of the two banking documents after an upload (null where none was uploaded). */
class DocumentUploadResult {
    var documentFileId: String? = null
    var addlDocumentFileId: String? = null
}
