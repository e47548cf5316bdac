/*
 * Opens an HttpURLConnection for a DataFile's URL with redirects followed, caching off and one
 * timeout for both connect and read, but does not connect it. For https URLs it builds a default
 * TLS context and wraps that context's socket factory in TlsSocketFactory, which limits every SSL
 * socket it creates to TLSv1.2. If the context cannot be built, the error is logged and the
 * connection keeps the platform's default factory.
 */
package app.datafile

import android.util.Log
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Socket
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

open class HttpConnector {

    companion object {
        /**
         * Milliseconds, so both connect and read wait up to 30 seconds.
         */
        const val CONNECTION_TIMEOUT = 30000
        const val HTTPS = "https"
    }

    fun openConnection(dataFile: DataFile): HttpURLConnection {
        val url = URL(dataFile.url)
        // A URL whose scheme does not give an HTTP connection makes this cast throw
        // ClassCastException.
        val connection = url.openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = true
        connection.connectTimeout = CONNECTION_TIMEOUT
        connection.readTimeout = CONNECTION_TIMEOUT
        connection.useCaches = false
        connection.doInput = true

        if (HTTPS == url.protocol) {
            var socketFactory: TlsSocketFactory? = null
            try {
                val sslcontext = SSLContext.getInstance("TLS")
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslcontext.init(null, null, null)
                socketFactory = TlsSocketFactory(sslcontext.socketFactory)
            } catch (e: NoSuchAlgorithmException) {
                Log.e(TlsSocketFactory.TAG, "Failed to create TlsSocketFactory ${e.message}")
            } catch (e: KeyManagementException) {
                Log.e(TlsSocketFactory.TAG, "Failed to create TlsSocketFactory ${e.message}")
            }

            // Stays null when either exception was caught; the cast holds because the protocol is
            // https.
            if (socketFactory != null) {
                (connection as HttpsURLConnection).sslSocketFactory = socketFactory
            }
        }

        return connection
    }

    /**
     * Delegates every call to the wrapped factory and passes each created socket through
     * enableTls12.
     */
    class TlsSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

        companion object {
            const val TAG = "TlsSocketFactory"
            private const val TLS_v1_2 = "TLSv1.2"
        }

        fun enableTls12(socket: Socket): Socket {
            if (socket is SSLSocket) {
                // Replaces the enabled protocol list, so only TLSv1.2 can be negotiated; sockets
                // that are not SSLSocket are returned unchanged.
                socket.enabledProtocols = arrayOf(TLS_v1_2)
            }

            return socket
        }

        override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

        override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

        override fun createSocket(): Socket? = enableTls12(delegate.createSocket())

        override fun createSocket(host: String, port: Int): Socket? =
            enableTls12(delegate.createSocket(host, port))

        override fun createSocket(host: InetAddress, port: Int): Socket? =
            enableTls12(delegate.createSocket(host, port))

        override fun createSocket(
            address: InetAddress,
            port: Int,
            localAddress: InetAddress,
            localPort: Int
        ): Socket? = enableTls12(delegate.createSocket(address, port, localAddress, localPort))

        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket? =
            enableTls12(delegate.createSocket(s, host, port, autoClose))

        override fun createSocket(
            host: String,
            port: Int,
            localHost: InetAddress,
            localPort: Int
        ): Socket? =
            enableTls12(delegate.createSocket(host, port, localHost, localPort))
    }
}
