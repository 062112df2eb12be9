package unnamed

import java.io.Serializable

/** A notice from the server that signs the driver out (kick-out, mode change), shown before sign-in. */
class ServerMessage : Serializable {
    var msg: String? = null
    var code: String? = null
}
