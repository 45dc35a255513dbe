/*
 * Reports this device to the server as an unlock application and tells an ApplyUnlockListener when
 * the server accepts it. getParams builds the form fields from Build values, NetworkUtils helpers
 * and the static UnlockNetworkApp fields. parseResponse decides success from the JSON status, and
 * onSuccess hands this request, with its status field, to the listener.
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

public final class ApplyUnlockRequest extends ServerRequest {
    @Override
    protected final String getPath() {
        return ("/unlocknetwork/apply/clientApplyForUnlock.do");
    }
    
    public ApplyUnlockRequest(ApplyUnlockListener taskListener, Context context) {
        super(taskListener, context);
    }
    
    @Override
    protected final boolean parseResponse(String responseData) {
        // Starts false, so a response with no status key counts as a failure even if it is valid
        // JSON.
        boolean result = false;
        NetworkUtils.logInfo(getClass().getSimpleName(), "parseResponse:" + responseData);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.has("status")) {
                this.status = jsonObject.getString("status");
                // The status is trimmed and upper-cased before comparing, so " success " passes;
                // any other text is kept in the inherited errorMessage as the failure reason.
                if (!status.trim().toUpperCase().equals("SUCCESS")) {
                    errorMessage = status;
                } else {
                    result = true;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is reported as a false result rather than thrown to the caller.
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    @Override
    protected final List getParams() {
        // Ten fields; the UnlockNetworkApp values are static and are read at the moment this list
        // is built, so they must be set beforehand.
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
        // The cast relies on the listener passed to the constructor, which is typed
        // ApplyUnlockListener; a null listener is skipped.
        ApplyUnlockListener listener = (ApplyUnlockListener)getListener();
        if (listener != null) {
            listener.onResult(this);
        }
    }
    
    /**
     * Raw status text from the last parsed response; stays null if no response had a status key.
     */
    public String status;
}
