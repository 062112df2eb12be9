package unnamed

import com.google.gson.Gson
import com.squareup.otto.Bus
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume

/**
 * The app's Socket.IO connection to the dispatch server: named events with a JSON payload, answered through the
 * event's acknowledgement. [login] signs the driver in; after a lost connection comes back the client signs in
 * again with the same request and reports the reply as a `reconnect` [SocketEvent]. What happens on the socket
 * reaches the app's bus through [SocketCallbacks].
 */
@Singleton
class SocketClient @Inject constructor(bus: Bus) : SocketBase() {

    init {
        SocketCallbacks.bus = bus
    }

    private var socket: Socket? = null
    private var gson: Gson = Gson()
    private var listener: SocketCallbacks.Listener = SocketCallbacks.Listener()

    /** The last login request that signed in, sent again after a reconnect (a sign-in step still waiting isn't). */
    @Volatile
    private var loginRequest: JSONObject? = null

    /** The booking the driver is working on; the re-login after a reconnect names it. */
    @Volatile
    var bookId: String? = null
        private set

    fun setBookId(bookId: String?) {
        this.bookId = bookId
    }

    /** Opens the connection to [url] ("http://host:port"); a connection to another URL is closed first. */
    @Synchronized
    fun connect(url: String, gson: Gson, listener: SocketCallbacks.Listener) {
        this.gson = gson
        this.listener = listener
        socket?.let {
            it.off()
            it.io().off()
            it.disconnect()
        }
        val options = IO.Options()
        options.forceNew = true
        options.reconnection = true
        // Straight on a websocket: a polling start's upgrade now and then held the first events (the sign-in) back
        // until its next ping, or for good, and the login went unanswered
        options.transports = arrayOf(io.socket.engineio.client.transports.WebSocket.NAME)
        val s = IO.socket(url, options)
        s.on(Socket.EVENT_CONNECT) { onConnect() }
        s.on(Socket.EVENT_DISCONNECT) {
            state = Status.NOT_CONNECTED
            this.listener.onDisconnected()
        }
        s.on(Socket.EVENT_CONNECT_ERROR) {
            if (state != Status.RECONNECTING) state = Status.NOT_CONNECTED
            this.listener.onConnectError()
        }
        s.io().on(Manager.EVENT_RECONNECT_ATTEMPT) {
            state = Status.RECONNECTING
            this.listener.onReconnecting()
        }
        val subscribe: (String) -> Unit = { event ->
            s.on(event) { args -> this.listener.onPush(event, args.firstOrNull()?.toString(), this.gson) }
        }
        for (event in SocketCallbacks.pushEvents()) subscribe(event)
        SocketCallbacks.subscriber = subscribe
        socket = s
        state = Status.CONNECTING
        s.connect()
    }

    private fun onConnect() {
        val wasReconnecting = state == Status.RECONNECTING
        state = Status.CONNECTED
        listener.onConnected()
        val request = loginRequest
        if (wasReconnecting && request != null) {
            val again = JSONObject(request.toString())
            bookId?.let { again.put("bookId", it) }
            emit("login", again) { reply -> listener.onReconnected(parse(reply, ResponseData::class.java)) }
        }
    }

    @Synchronized
    fun disconnect() {
        loginRequest = null
        socket?.let {
            it.off()
            it.io().off()
            it.disconnect()
        }
        socket = null
        state = Status.NOT_CONNECTED
    }

    /**
     * Sends the `login` event with [data] once connected. The reply goes to [callback] first (on the socket's
     * thread), then on the bus; without a connection or a reply in time the reply is [ResponseData.noConnection].
     * A login whose connection was closed or replaced meanwhile answers nobody: the sign-in screen takes every login
     * reply on the bus as its own, and a closed connection's "no connection" would put a connection error over the next
     * sign-in's step.
     */
    suspend fun login(data: JSONObject, callback: ResponseData.Listener?) {
        val sentOn = socket
        val reply = try {
            request<ResponseData>("login", data, ResponseData::class.java)
        } catch (e: IOException) {
            ResponseData.noConnection()
        }
        if (socket !== sentOn) return
        if (reply.returnCode == ResponseData.SIGNED_IN) loginRequest = data
        callback?.onResponse(reply)
        listener.onLoginReply(reply)
    }

    suspend fun <T> request(event: String, data: Any, type: Class<T>): T = request(event, data, type as Type)

    /** Sends [event] with [data] (a JSON object or array, or text) and returns its acknowledgement read as [type]. */
    suspend fun <T> request(event: String, data: Any, type: Type): T {
        awaitConnection()
        return try {
            withTimeout(ACK_TIMEOUT_MS) {
                suspendCancellableCoroutine { cont ->
                    emit(event, data) { reply ->
                        val value = try {
                            Result.success(parse<T>(reply, type))
                        } catch (e: RuntimeException) {
                            Result.failure(IOException("bad reply to $event", e))
                        }
                        if (cont.isActive) cont.resume(value)
                    }
                }
            }.getOrThrow()
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            throw IOException("no reply to $event")
        }
    }

    /** Same as [request], for events sent right after [connect]. */
    suspend fun <T> requestNow(event: String, data: Any, type: Class<T>): T = request(event, data, type as Type)

    suspend fun <T> sendWithAck(event: String, data: Any, type: Class<T>): T = request(event, data, type as Type)

    suspend fun <T> send(event: String, data: Any, type: Class<T>): T = request(event, data, type as Type)

    suspend fun <T> sendChat(event: String, data: Any, type: Class<T>): T = request(event, data, type as Type)

    private suspend fun awaitConnection() {
        if (socket == null) throw IOException("not connected")
        var waited = 0L
        while (!isConnected()) {
            if (waited >= CONNECT_TIMEOUT_MS || socket == null) throw IOException("not connected")
            delay(50)
            waited += 50
        }
    }

    private fun emit(event: String, data: Any, onReply: (Any?) -> Unit) {
        val s = socket ?: return
        s.emit(event, arrayOf(data), Ack { args -> onReply(args.firstOrNull()) })
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> parse(reply: Any?, type: Type): T {
        if (type == String::class.java && reply is String) return reply as T
        val json = when (reply) {
            null -> "null"
            is JSONObject, is JSONArray -> reply.toString()
            is String -> gson.toJson(reply)
            else -> reply.toString()
        }
        return gson.fromJson<T>(json, type)
    }

    companion object {
        const val CONNECT_TIMEOUT_MS = 15_000L
        const val ACK_TIMEOUT_MS = 30_000L
    }
}
