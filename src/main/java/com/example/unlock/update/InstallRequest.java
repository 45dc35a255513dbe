/*
 * Tells the server that the client was installed on this device and notifies an InstallListener on
 * acceptance. It sends the same ten device and client fields as the other apply requests, and
 * success means the JSON status equals SUCCESS after trimming and upper-casing. onSuccess passes
 * the request, with its status, to the listener.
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

public final class InstallRequest extends ServerRequest {
    @Override
    protected final String getPath() {
        return ("/unlocknetwork/apply/clientInstall.do");
    }
    
    public InstallRequest(InstallListener taskListener, Context context) {
        super(taskListener, context);
    }
    
    @Override
    protected final boolean parseResponse(String responseData) {
        // Starts false, so only an explicit SUCCESS status makes the result true; a missing status
        // key is a failure.
        boolean result = false;
        NetworkUtils.logInfo(getClass().getSimpleName(), "parseResponse:" + responseData);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.has("status")) {
                this.status = jsonObject.getString("status");
                // Any other status text, such as an error word from the server, is copied into
                // errorMessage for the caller.
                if (!status.trim().toUpperCase().equals("SUCCESS")) {
                    errorMessage = status;
                } else {
                    result = true;
                }
            }
        } catch (JSONException e) {
            // Unparseable bodies give false instead of an exception.
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    
    @Override
    protected final List getParams() {
        // The UnlockNetworkApp fields are static and read when the list is built, so they need
        // values before this runs.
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
        // Cast matches the InstallListener type the constructor accepts; with no listener the
        // result is dropped.
        InstallListener listener = (InstallListener)getListener();
        if (listener != null) {
            listener.onResult(this);
        }
    }
    
    /**
     * Last status string seen in a response; null if none carried one.
     */
    public String status;
}
