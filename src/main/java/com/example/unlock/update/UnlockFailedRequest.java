/*
 * Reports a failed unlock attempt to the server, with caller-supplied log text, and notifies an
 * UnlockFailedListener when the server accepts it. getParams sends the usual device and client
 * fields plus logs, so logs must be set on the request before its params are built. parseResponse
 * reads the JSON status, and onSuccess passes the request to the listener.
 */
package com.example.unlock.update;

import android.content.Context;
import android.os.Build;

import com.example.unlock.UnlockNetworkApp;
import com.example.unlock.cache.ServerRequest;

import app.netutil.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class UnlockFailedRequest extends ServerRequest {
    @Override
    protected final String getPath() {
        return ("/unlocknetwork/apply/clientUnlockFailed.do");
    }
    
    public UnlockFailedRequest(UnlockFailedListener taskListener, Context context) {
        super(taskListener, context);
    }
    
    @Override
    protected final boolean parseResponse(String responseData) {
        // Starts false: only a status of SUCCESS, after trimming and upper-casing, makes it true.
        boolean result = false;
        NetworkUtils.logInfo(getClass().getSimpleName(), "parseResponse:" + responseData);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.has("status")) {
                this.status = jsonObject.getString("status");
                // Any other status is kept in errorMessage so the caller can show or log the
                // reason.
                if (!status.trim().toUpperCase().equals("SUCCESS")) {
                    errorMessage = status;
                } else {
                    result = true;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is a failure rather than an exception.
            result = false;
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected final List getParams() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("modelName", Build.MODEL));
        params.add(new BasicNameValuePair("productName", Build.PRODUCT));
        params.add(new BasicNameValuePair("brand", Build.BRAND));
        params.add(new BasicNameValuePair("platform", NetworkUtils.getPlatformName()));
        params.add(new BasicNameValuePair("CPU", NetworkUtils.getHardwarePlatform()));
        params.add(new BasicNameValuePair("IMEI", UnlockNetworkApp.deviceId));
        params.add(new BasicNameValuePair("phoneNumber", UnlockNetworkApp.phoneNumber));
        // Read from the logs field when this list is built, so the caller sets it first; left
        // unset, the field is null.
        params.add(new BasicNameValuePair("logs", this.logs));
        params.add(new BasicNameValuePair("clientVersion", UnlockNetworkApp.versionName));
        params.add(new BasicNameValuePair("firmwareVersion", Build.DISPLAY));
        params.add(new BasicNameValuePair("androidVersion", Build.VERSION.RELEASE));
        return params;
    }
    
    @Override
    protected final void onSuccess() {
        // The cast relies on the UnlockFailedListener passed to the constructor; a null listener
        // is skipped.
        UnlockFailedListener listener = (UnlockFailedListener)getListener();
        if (listener != null) {
            listener.onResult(this);
        }
    }
    
    /**
     * Status text from the last parsed response; null if none had a status key.
     */
    public String status;
    /**
     * Failure log text supplied by the caller and sent as the logs form field.
     */
    public String logs;
}
