/*
 * Builds one shared TLS context whose only trust manager is an instance of this class, and
 * installs its socket factory on a given HTTPS connection. Each client and server check and the
 * issuer list are handed to the X509 trust manager found once in the constructor. configure
 * creates the context lazily under the class lock, so the first caller pays the setup cost and
 * later calls reuse it.
 */
package com.belvivio.android.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The SDK's trust decisions: it trusts what the platform's certificate store trusts, through the
 * default TrustManagerFactory.
 */
public final class TlsConfigurator implements X509TrustManager {

    /**
     * Set once, inside the lock in configure, and reused for every later connection.
     */
    private static SSLContext context;

    private final X509TrustManager platform;

    public TlsConfigurator() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default certificate store.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // If several X509 managers are returned, the loop keeps the last one.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager");
            }
            platform = found;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the connection use a TLS context whose trust comes from this class.
     */
    public static void configure(HttpsURLConnection connection) throws GeneralSecurityException {
        synchronized (TlsConfigurator.class) {
            if (context == null) {
                SSLContext tls = SSLContext.getInstance("TLS");
                // Null key managers and SecureRandom let the installed providers supply defaults;
                // only the trust manager is chosen here.
                tls.init(null, new TrustManager[] { new TlsConfigurator() }, null);
                context = tls;
            }
        }
        // Only this connection is changed; other connections keep the process default socket
        // factory.
        connection.setSSLSocketFactory(context.getSocketFactory());
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
