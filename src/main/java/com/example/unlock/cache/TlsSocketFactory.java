/*
 * An Apache HttpClient SSLSocketFactory whose sockets come from its own TLS SSLContext, which
 * trusts what SystemTrustManager trusts. Both createSocket overrides use that context rather than
 * the superclass's. One makes a new socket and the other layers TLS over an existing connection.
 */
package com.example.unlock.cache;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory
{
    /**
     * This initializer can throw NoSuchAlgorithmException, which the constructor declares. It runs
     * after super returns, so the context exists before init is called.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore keystore)
        throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        super(keystore);
        sslContext.init(null, new TrustManager[] {
            new SystemTrustManager(this)
        }, null);
    }

    @Override
    public final Socket createSocket()
        throws IOException
    {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException
    {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
