/*
 * Forwards every socket creation and cipher-suite query to the delegate, and passes each created
 * socket through tls12 before returning it.
 */
package com.bridabex.android.networking

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Wraps [delegate] so that every socket it makes has TLS 1.2 enabled, which older platforms
 * support but leave off.
 */
class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over the existing socket s, and hands autoClose on unchanged.
     */
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean) = tls12(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int) = tls12(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int) =
        tls12(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int) = tls12(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int) =
        tls12(delegate.createSocket(address, port, localAddress, localPort))

    private fun tls12(socket: Socket): Socket {
        // The enabled list is replaced, so TLSv1.2 is the only enabled protocol. A socket that is
        // not an SSLSocket comes back untouched.
        if (socket is SSLSocket) socket.enabledProtocols = arrayOf("TLSv1.2")
        return socket
    }
}
