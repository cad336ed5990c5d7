/*
 * Supplies Apache HttpClient with TLS sockets made by a javax socket factory. That factory comes
 * from a "TLS" SSLContext initialised with a TlsConfigurator trust manager and no key managers.
 * Both socket-creation paths check the host name with the strict verifier, and any attempt to set
 * another verifier throws.
 */
package com.belvivio.android.service;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache SSLSocketFactory that creates its sockets from a "TLS" SSLContext and always verifies host names
 * strictly.
 */
public final class TlsSocketFactory extends SSLSocketFactory {

    private final javax.net.ssl.SSLSocketFactory socketFactory;

    public TlsSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {

        // The base class is given no key store. The sockets themselves come from socketFactory,
        // created below.
        super((KeyStore) null);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the context use its default source.
        sslContext.init(null, createTrustManagers(), null);
        this.socketFactory = sslContext.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return socketFactory.createSocket();
    }

    /* (non-Javadoc)
     * @see org.apache.http.conn.ssl.SSLSocketFactory#connectSocket(java.net.Socket, java.lang.String, int, java.net.InetAddress, int, org.apache.http.params.HttpParams)
     */
    @Override
    public Socket connectSocket(Socket s, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        // The cast requires any passed-in socket to be an SSLSocket. A plain socket ends in
        // ClassCastException.
        SSLSocket tempSocket = (SSLSocket) (s != null ? s : createSocket());

        if (localAddress != null || localPort > 0) {
            // The socket is bound locally only when an address or a port was given, and a negative
            // port becomes 0, meaning any free port.
            int tPort = (localPort < 0 ? 0 : localPort);
            InetSocketAddress isa = new InetSocketAddress(localAddress, tPort);
            tempSocket.bind(isa);
        }

        // Both timeouts come from the HttpParams, where 0 means wait indefinitely. The read
        // timeout is applied only after connect returns.
        int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        tempSocket.connect(remoteAddress, connectionTimeout);
        tempSocket.setSoTimeout(soTimeout);

        try {
            // If the host check fails, the socket is closed, any close error is swallowed, and the
            // verifier's original exception is rethrown.
            this.getHostnameVerifier().verify(host, tempSocket);
        } catch (IOException e) {
            try {
                tempSocket.close();
            } catch (Exception ignore) {
                /* ignore exception, shows initial exception */
            }
            throw e;
        }
        return tempSocket;
    };

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {

        // A port of -1 means none was specified, so the default HTTPS port 443 is used.
        if (port == -1) {
            port = 443;
        }

        // This layers TLS over the given connected socket. When autoClose is true, closing the TLS
        // socket also closes the underlying one.
        SSLSocket secureSocket = (SSLSocket) socketFactory.createSocket(socket, host, port, autoClose);

        // verify in any case:
        getHostnameVerifier().verify(host, secureSocket);

        return secureSocket;
    }

    @Override
    public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
        // This refuses every verifier, the strict one included, so getHostnameVerifier keeps
        // returning the strict one.
        throw new IllegalArgumentException("Only strict hostname verification (default) "
                + " is supported!");
    }

    @Override
    public X509HostnameVerifier getHostnameVerifier() {
        // always return strict verifier
        return STRICT_HOSTNAME_VERIFIER;
    }

    private static TrustManager[] createTrustManagers() {
        return new TrustManager[] {
            new TlsConfigurator()
        };
    }

}
