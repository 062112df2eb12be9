/*
 * Lets OkHttp set ALPN protocols and session tickets on Conscrypt TLS sockets and read back the
 * negotiated protocol. Each method first checks that the socket is a Conscrypt socket, and
 * otherwise does nothing or returns null. The companion factory lets a deferred adapter build one
 * only when Conscrypt is supported and the socket matches.
 */
package unnamed

import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt
import okhttp3.Protocol
import okhttp3.internal.platform.ConscryptPlatform
import okhttp3.internal.platform.Platform
import okhttp3.internal.platform.android.DeferredSocketAdapter
import okhttp3.internal.platform.android.SocketAdapter

class ConscryptSocketAdapter : SocketAdapter {
    override fun matchesSocket(sslSocket: SSLSocket): Boolean =
        Conscrypt.isConscrypt(sslSocket)

    override fun isSupported(): Boolean = ConscryptPlatform.isSupported

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // A socket that is not from Conscrypt reports no negotiated protocol.
        if (!matchesSocket(sslSocket)) return null
        return Conscrypt.getApplicationProtocol(sslSocket)
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        if (!matchesSocket(sslSocket)) return
        Conscrypt.setUseSessionTickets(sslSocket, true)
        // Protocol values become their ALPN name strings, which Conscrypt takes as an array.
        val names: Array<String> = Platform.alpnProtocolNames(protocols).toTypedArray()
        Conscrypt.setApplicationProtocols(sslSocket, names)
    }

    companion object {
        val factory: DeferredSocketAdapter.Factory = object : DeferredSocketAdapter.Factory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean =
                ConscryptPlatform.isSupported && Conscrypt.isConscrypt(sslSocket)

            override fun create(sslSocket: SSLSocket): SocketAdapter = ConscryptSocketAdapter()
        }
    }

}
