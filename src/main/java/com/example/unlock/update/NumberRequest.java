/*
 * Sends a check to a separate host, with a generated key in the query string and no form fields.
 * getBaseUrl replaces the default host, getPath appends a key from KeyGenerator each time it is
 * called, and a plain-text body of exactly 1 after trimming counts as success. onSuccess then
 * passes the request to the NumberListener.
 */
package com.example.unlock.update;

import android.content.Context;

import com.example.unlock.cache.ServerRequest;
import com.example.unlock.util.KeyGenerator;

import app.netutil.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Server request for getting number.
 */
public final class NumberRequest extends ServerRequest {
    /**
     * Initialize.
     *
     * @param listener number listener
     * @param context  application context
     */
    public NumberRequest(NumberListener listener, Context context) {
        super(listener, context);
    }

    /**
     * @see ServerRequest#getPath
     */
    @Override
    protected final String getPath() {
        // The key comes from KeyGenerator.generateKey with argument 32 and is appended to the path
        // by plain concatenation.
        String key = KeyGenerator.generateKey(32);
        String requestPath = "/ubase/4gassistant/GetNumberForAndorid.asp?unikey=" + key;
        NetworkUtils.logDebug(getClass().getSimpleName(), "getRequestUrl-->" + requestPath);
        return requestPath;
    }

    @Override
    protected final String getBaseUrl() {
        return "http://auth.example";
    }

    /**
     * @see ServerRequest#parseResponse
     */
    @Override
    protected final boolean parseResponse(String responseData) {
        boolean result = false;
        NetworkUtils.logDebug(getClass().getSimpleName(), "parseResponse-->responseData:"
                + responseData);
        // The body is trimmed first so "1\n" still matches; anything else, such as "0" or an empty
        // body, leaves result false and status unchanged.
        String data = responseData.trim();
        if (data.equals("1")) {
            status = "1";
            result = true;
        }
        return result;
    }

    /**
     * @see ServerRequest#getParams
     */
    @Override
    protected final List getParams() {
        // Empty list: everything this request needs is carried in the path.
        return new ArrayList();
    }

    /**
     * @see ServerRequest#onSuccess
     */
    @Override
    protected final void onSuccess() {
        NumberListener listener = (NumberListener) getListener();
        if (listener != null) {
            listener.onResult(this);
        }
    }

    /**
     * Set to "1" only on a successful parse; otherwise it keeps its earlier value.
     */
    public String status;
}
