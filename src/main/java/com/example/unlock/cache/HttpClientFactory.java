/*
 * Lazily builds one Apache HttpClient on first use and returns that same instance on every later
 * call. The method is synchronized, so concurrent first calls cannot build two clients. The client
 * uses a thread-safe connection manager, so requests running on several threads can share its
 * pooled connections.
 */
package com.example.unlock.cache;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import app.netutil.NetworkUtils;

/**
 * One HttpClient shared by every ServerRequest. https goes through TlsSocketFactory.
 */
final class HttpClientFactory
{
    private static HttpClient client;

    private HttpClientFactory()
    {
    }

    static synchronized HttpClient getHttpClient()
    {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            // A connect timeout ends in ConnectTimeoutException (-5), a read timeout in
            // SocketTimeoutException (-4).
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 20000);
            SchemeRegistry registry = new SchemeRegistry();
            // Plain http on port 80 is always registered; https on port 443 is added only if the
            // key store and the TlsSocketFactory can both be created.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream initialises an empty key store instead of reading
                // one.
                keyStore.load(null, null);
                registry.register(new Scheme("https", new TlsSocketFactory(keyStore), 443));
            } catch (Exception e) {
                // The failure is only logged: the client is still built, but https URLs then have
                // no registered scheme.
                NetworkUtils.logError("HttpClientFactory", "https is unavailable:" + e);
            }
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return client;
    }
}
