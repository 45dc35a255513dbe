/*
 * Reports a successful unlock on this device to the server and notifies an UnlockSuccessListener
 * when the server confirms it. It sends the shared set of ten device and client fields, and treats
 * the response as accepted only when its JSON status equals SUCCESS ignoring case and spaces.
 * onSuccess passes the request, with its status, to the listener.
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

public final class UnlockSuccessRequest extends ServerRequest {
    @Override
    protected final String getPath() {
        return ("/unlocknetwork/apply/clientUnlockSuccess.do");
    }
    
    public UnlockSuccessRequest(UnlockSuccessListener taskListener, Context context) {
        super(taskListener, context);
    }
    
    @Override
    protected final boolean parseResponse(String responseData) {
        // Starts false, so a valid body lacking a status key still fails.
        boolean result = false;
        NetworkUtils.logInfo(getClass().getSimpleName(), "parseResponse:" + responseData);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.has("status")) {
                this.status = jsonObject.getString("status");
                // A status such as " Success " passes; anything else is copied into errorMessage.
                if (!status.trim().toUpperCase().equals("SUCCESS")) {
                    errorMessage = status;
                } else {
                    result = true;
                }
            }
        } catch (JSONException e) {
            // JSON parse errors become a false result instead of propagating.
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    @Override
    protected final List getParams() {
        // The static UnlockNetworkApp values are read here, when the list is built, so they need
        // values before the request runs.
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
        // The cast matches the UnlockSuccessListener type the constructor takes; with a null
        // listener the result is ignored.
        UnlockSuccessListener listener = (UnlockSuccessListener)getListener();
        if (listener != null) {
            listener.onResult(this);
        }
    }
    
    /**
     * Last status text returned by the server; null until a response carries one.
     */
    public String status;
}
