/*
 * Adapts an SSLSocket for TLS on Android API 29 and above, reporting support only when
 * Platform.isSupported holds and the SDK level is at least 29. Socket matching is deferred to
 * ViewBoundsUtils. configureTlsExtensions enables session tickets and writes the ALPN names for
 * the given protocols into the socket's parameters, and getSelectedProtocol reads the negotiated
 * protocol back.
 */
package rikka.appops

import android.annotation.SuppressLint
import android.os.Build
import java.io.IOException
import javax.net.ssl.SSLSocket

@SuppressLint("NewApi")
internal class AndroidSocketAdapter : SocketAdapter {
    override fun isSupported(): Boolean {
        return Platform.isSupported && Build.VERSION.SDK_INT >= 29
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return ViewBoundsUtils.matchesSocket(sslSocket)
    }

    @SuppressLint("NewApi")
    override fun configureTlsExtensions(
            sslSocket: SSLSocket,
            hostname: String?,
            protocols: List<Protocol>) {
        // Enable ALPN.
        try {
            ApiHelper.enableSessionTickets(sslSocket)
            // Edits to these parameters reach the socket only once they are assigned back below.
            val sslParameters = sslSocket.sslParameters
            val names = Platform.alpnProtocolNames(protocols).toTypedArray<String>()
            SslParametersHelper.setApplicationProtocols(sslParameters, names)
            sslSocket.sslParameters = sslParameters
        } catch (iae: IllegalArgumentException) {
            // An IllegalArgumentException from any step is rethrown as an IOException, so callers
            // only deal with I/O failures.
            throw IOException("Android internal error", iae)
        }
    }

    @SuppressLint("NewApi")
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val protocol = ApiHelper.getApplicationProtocol(sslSocket)
        // Both null and an empty string map to null, so callers test for one value only; a name
        // such as "h2" is returned unchanged.
        return if ((protocol == null || protocol == "")) null else protocol
    }

    companion object
}
