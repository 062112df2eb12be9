package unnamed

import java.io.Serializable

/** One inbox message of the list (report get-inbox-app) and of the "newInboxDrv" push. */
class InboxModel : Serializable {
    var id: String? = null
    var _id: String? = null
    var subject: String? = null
    var isRead: Boolean = false
    var contentId: String? = null
    var createdDate: String? = null

    override fun equals(other: Any?): Boolean =
        other is InboxModel && (_id ?: id) == (other._id ?: other.id)

    override fun hashCode(): Int = (_id ?: id)?.hashCode() ?: 0
}
