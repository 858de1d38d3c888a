/*
 * Wraps a socket factory from a TLSv1.2 SSLContext so that every socket it creates has exactly
 * TLSv1.2 enabled. Each createSocket overload delegates and then passes the socket through
 * enableTls12, and sockets that are not SSL sockets pass through unchanged. The context uses the
 * system default trust manager, which systemDefaultTrustManager also gives to callers that need it
 * alongside the factory.
 */
package co.solvilix.android.threeds.core

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Enables TLS 1.2 on platforms that support it without turning it on by default (API 21 and
 * below).
 */
object TLSPatch {

    class TLSSocketFactory : SSLSocketFactory() {
        /**
         * Built once for each factory instance. getInstance throws NoSuchAlgorithmException where
         * TLSv1.2 is not offered.
         */
        private val delegate: SSLSocketFactory = SSLContext.getInstance("TLSv1.2").apply {
            init(null, arrayOf(systemDefaultTrustManager()), null)
        }.socketFactory

        override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

        override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            enableTls12(delegate.createSocket(s, host, port, autoClose))

        override fun createSocket(host: String, port: Int): Socket =
            enableTls12(delegate.createSocket(host, port))

        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            enableTls12(delegate.createSocket(host, port, localHost, localPort))

        override fun createSocket(host: InetAddress, port: Int): Socket =
            enableTls12(delegate.createSocket(host, port))

        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            enableTls12(delegate.createSocket(address, port, localAddress, localPort))

        /**
         * Replaces the socket's enabled list with TLSv1.2 alone, which also turns off any other
         * version, such as TLSv1.3, on these sockets.
         */
        private fun enableTls12(socket: Socket): Socket = socket.apply {
            (this as? SSLSocket)?.enabledProtocols = arrayOf("TLSv1.2")
        }
    }

    fun systemDefaultTrustManager(): X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
            // A null KeyStore makes the factory use the system CA certificates. first() throws
            // NoSuchElementException if no X509TrustManager is returned.
            init(null as KeyStore?)
        }.trustManagers.filterIsInstance<X509TrustManager>().first()
}
