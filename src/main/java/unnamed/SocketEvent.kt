package unnamed

/**
 * A connection or server event from the socket client, posted on the bus: `type` is one of
 * reconnect, reconnecting, error, duplicatedAccount, doAnything or location; `code` and `data` as
 * that type gives them.
 */
class SocketEvent @JvmOverloads constructor(val type: String, val code: Int = 0, val data: Any? = null)
