/*
 * An X509TrustManager that passes every check to the platform's default trust manager. The
 * constructor initializes the default TrustManagerFactory with a null key store and takes the
 * first X509TrustManager it returns. If there is none, it throws KeyStoreException. Client and
 * server chain checks and the accepted issuer list then come straight from that manager.
 */
package com.example.unlock.cache;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager
    implements X509TrustManager
{
    private final X509TrustManager systemTrustManager;

    SystemTrustManager(TlsSocketFactory factory)
        throws NoSuchAlgorithmException, KeyStoreException
    {
        // Certificates are checked against the platform's trusted roots.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's installed CA certificates.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        systemTrustManager = found;
    }

    @Override
    public final void checkClientTrusted(X509Certificate chain[], String authType)
        throws CertificateException
    {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate chain[], String authType)
        throws CertificateException
    {
        // Throws CertificateException when the server chain does not lead to a trusted root, which
        // ends the TLS handshake.
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return systemTrustManager.getAcceptedIssuers();
    }
}
