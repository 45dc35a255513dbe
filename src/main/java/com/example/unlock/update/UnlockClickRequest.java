/*
 * Reports an unlock click for this device to the server and notifies an UnlockClickListener when
 * the server answers SUCCESS. getParams gathers model, build, platform and client details plus the
 * static UnlockNetworkApp identifiers. parseResponse reads the JSON status, and onSuccess returns
 * this request to the listener so it can read that status.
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

public final class UnlockClickRequest extends ServerRequest {
    @Override
    protected final String getPath() {
        return ("/unlocknetwork/apply/clientUnlockClick.do");
    }
    
    public UnlockClickRequest(UnlockClickListener taskListener, Context context) {
        super(taskListener, context);
    }
    
    @Override
    protected final boolean parseResponse(String responseData) {
        // Defaults to false, so a JSON body without a status key is treated as failure.
        boolean result = false;
        NetworkUtils.logInfo(getClass().getSimpleName(), "parseResponse:" + responseData);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.has("status")) {
                this.status = jsonObject.getString("status");
                // Comparison ignores case and surrounding spaces; every non-SUCCESS value is
                // stored in errorMessage as the reason.
                if (!status.trim().toUpperCase().equals("SUCCESS")) {
                    errorMessage = status;
                } else {
                    result = true;
                }
            }
        } catch (JSONException e) {
            // A body that is not a JSON object yields false and a logged stack trace.
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    @Override
    protected final List getParams() {
        // The static UnlockNetworkApp values are read when this list is built and sent as given.
        List params = new ArrayList();
        params.add(new BasicNameValuePair("modelName", Build.MODEL));
        params.add(new BasicNameValuePair("productName", Build.PRODUCT));
        params.add(new BasicNameValuePair("brand", Build.BRAND));
        params.add(new BasicNameValuePair("platform", NetworkUtils.getPlatformName()));
        params.add(new BasicNameValuePair("CPU", NetworkUtils.getHardwarePlatform()));
        params.add(new BasicNameValuePair("IMEI", UnlockNetworkApp.deviceId));
        params.add(new BasicNameValuePair("phoneNumber", UnlockNetworkApp.phoneNumber));
        params.add(new BasicNameValuePair("clientVersion", UnlockNetworkApp.versionName));
        params.add(new BasicNameValuePair("firmwareVersion", Build.DISPLAY));
        params.add(new BasicNameValuePair("androidVersion", Build.VERSION.RELEASE));
        return params;
    }
    
    @Override
    protected final void onSuccess() {
        // The cast relies on the UnlockClickListener given to the constructor; nothing happens if
        // it is null.
        UnlockClickListener listener = (UnlockClickListener)getListener();
        if (listener != null) {
            listener.onResult(this);
        }
    }
    
    /**
     * Status text of the last parsed response; null when no response included one.
     */
    public String status;
}
