package unnamed

import java.io.Serializable

/** One of the driver's documents (socket `get_documents`). */
data class DriverDocument(
    var documentId: String? = null,
    var name: String? = null,
    var expiredDate: String? = null,
    var images: ArrayList<String>? = null,
    var status: String? = null
) : Serializable
