package unnamed

import java.io.Serializable

/** One inbox message's content (report `object/InboxContent/{id}`). */
data class InboxItem(
    var _id: String? = null,
    var title: String? = null,
    var content: String? = null,
    var createdDate: String? = null
) : Serializable
