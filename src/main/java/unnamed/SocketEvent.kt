package unnamed

/**
 * A socket state change or server push, posted on the bus: [type] `reconnecting` (connection lost, retrying),
 * `error` (can't connect), `reconnect` (connected again and signed in again: [code] is the login's return code and
 * [data] its [ResponseData]), `duplicatedAccount`, `doAnything`, and `location` from the location service.
 */
class SocketEvent @JvmOverloads constructor(val type: String, val code: Int = 0, val data: Any? = null)
