package unnamed

/** The "incomingCall" push: who calls and when the call was sent (ms, as a string). */
class CallResponse {
    var name: String? = null
    var callId: String? = null
    var timestamp: String? = null
}
