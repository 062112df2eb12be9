package unnamed

import java.io.Serializable

/**
 * The base of what the map web services (MapProvider2) answer: the service's `status`, "OK" on success.
 * A failed lookup is a [MapError].
 */
open class ApiError : Serializable {
    var status: String? = null
}
