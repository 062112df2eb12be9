/*
 * Holds the socket's connection state for subclasses to set; @Volatile lets other threads see each
 * change.
 */
package unnamed

/** Connection state of the app's socket. */
abstract class SocketBase {
    enum class Status {
        NOT_CONNECTED, CONNECTING, CONNECTED, RECONNECTING
    }

    @Volatile
    protected var state: Status = Status.NOT_CONNECTED

    fun getStatus(): Status = state

    fun isConnected(): Boolean = state == Status.CONNECTED
}
