package unnamed

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.squareup.otto.Bus
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands what happens on the socket to the app's bus, on the main thread (Otto's bus runs there; the socket calls
 * back on its own threads): connection changes as [SocketEvent]s, the login reply as [ResponseData], and server
 * pushes as the type registered for their event name ([registerPush]).
 */
object SocketCallbacks {
    @Volatile
    var bus: Bus? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val pushTypes = ConcurrentHashMap<String, Type>()

    /** Events the server pushes that the start and sign-in need; other screens register theirs. */
    private val connectionPushes = setOf("duplicatedAccount", "doAnything")

    /** Listens for a push event on the connected socket ([SocketClient.connect] sets it). */
    @Volatile
    var subscriber: ((String) -> Unit)? = null

    /** Pushes of [event] are read as [type] and posted as such; a socket already connected listens for it too. */
    @JvmStatic
    fun registerPush(event: String, type: Type) {
        val isNew = event !in pushEvents()
        pushTypes[event] = type
        if (isNew) subscriber?.invoke(event)
    }

    /** Pushes that take the route of the FCM messages of the same action (QUpService hands them to NotificationService). */
    private val routedPushes = setOf(
        "accepted", "activated", "assignBookingToTrip", "assignedJob", "assignedJobToAnother", "assignedTripToAnother",
        "cancel", "cancelTripByOperator", "cancelTripByTimeout", "chat", "complete", "completedProfile", "continue",
        "editBooking", "enter_queue", "flightNotification", "force_enter_queue", "incident", "incomingCall",
        "kickOutQueue", "newAssignedJob", "newAssignedTrip", "newInboxDrv", "newJob", "notify", "rqJob", "topupSuccessful"
    )

    fun pushEvents(): Set<String> = connectionPushes + routedPushes + pushTypes.keys + "reconnect"

    /** Posts [event] on the bus on the main thread (at once when already there). */
    @JvmStatic
    fun post(event: Any) {
        val target = bus ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) target.post(event) else mainHandler.post { target.post(event) }
    }

    /**
     * What the socket client reports; each call posts its event. A subclass may add to a call but should keep
     * the post (call super).
     */
    open class Listener {
        open fun onConnected() {
            post(SocketEvent("connect"))
        }

        open fun onReconnecting() {
            post(SocketEvent("reconnecting"))
        }

        open fun onConnectError() {
            post(SocketEvent("error"))
        }

        open fun onDisconnected() {
            post(SocketEvent("disconnect"))
        }

        /** Connected again and signed in again with [reply]. */
        open fun onReconnected(reply: ResponseData) {
            post(SocketEvent("reconnect", reply.returnCode ?: -1, reply))
        }

        open fun onLoginReply(reply: ResponseData) {
            post(reply)
        }

        /** A server push: [payload] is the JSON text the server sent (null without one). */
        open fun onPush(event: String, payload: String?, gson: Gson) {
            when (event) {
                "reconnect" -> {
                    val reply = payload?.let { gson.fromJson(it, ResponseData::class.java) } ?: ResponseData()
                    post(SocketEvent("reconnect", reply.returnCode ?: -1, reply))
                }
                in connectionPushes -> post(SocketEvent(event, 0, payload))
                else -> pushTypes[event]?.let { type ->
                    gson.fromJson<Any>(payload ?: "{}", type)?.let { post(it) }
                } ?: if (event in routedPushes) post(SocketPush(event, payload ?: "{}")) else Unit
            }
        }
    }
}

/** A server push over the socket that is handled as the FCM message with the same action ([event]) and data ([payload]). */
data class SocketPush(val event: String, val payload: String)
