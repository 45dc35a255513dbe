/*
 * Looks up this handset model on the server and returns the matching record as a DeviceInfo.
 * getParams sends only Build.MODEL; parseResponse checks the status, then copies whichever device
 * fields are present into device. onSuccess passes the request to the DeviceQueryListener, which
 * reads status and device from it.
 */
package com.example.unlock.update;

import android.content.Context;
import android.os.Build;

import com.example.unlock.model.DeviceInfo;
import com.example.unlock.cache.ServerRequest;

import app.netutil.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceQueryRequest extends ServerRequest {
    @Override
    protected final String getPath() {
        return ("/unlocknetwork/device/clientGetDeviceByModelName.do");
    }
    
    public DeviceQueryRequest(DeviceQueryListener taskListener, Context context) {
        super(taskListener, context);
    }
    
    @Override
    protected final boolean parseResponse(String responseData) {
        // Starts true, unlike the other status checks: a response with no status key is accepted
        // as long as it carries a device object.
        boolean result = true;
        NetworkUtils.logInfo(getClass().getSimpleName(), "parseResponse:" + responseData);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if (jsonObject.has("status")) {
                this.status = jsonObject.getString("status");
                // Same trimmed, case-insensitive SUCCESS test; any other status becomes
                // errorMessage and the early return below stops parsing before device is touched.
                if (!status.trim().toUpperCase().equals("SUCCESS")) {
                    result = false;
                    errorMessage = status;
                }
            }
            if (!result) {
                return result;
            }
            if (jsonObject.has("device")) {
                // A new DeviceInfo is made on each successful parse; fields missing from the JSON
                // stay at their defaults, 0 for deviceId and null for the rest.
                device = new DeviceInfo();
                // jsonObject is reused for the nested object, so every key lookup below reads from
                // the device object, not the top level.
                jsonObject = jsonObject.getJSONObject("device");
                if (jsonObject.has("deviceId")) {
                    device.deviceId = jsonObject.getLong("deviceId");
                }
                if (jsonObject.has("modelName")) {
                    device.modelName = jsonObject.getString("modelName");
                }
                if (jsonObject.has("productName")) {
                    device.productName = jsonObject.getString("productName");
                }
                if (jsonObject.has("applyUnlockCount")) {
                    // Read as a string and parsed with Long.valueOf, so a value of "12" gives 12L.
                    device.applyUnlockCount = Long.valueOf(jsonObject.getString("applyUnlockCount"));
                }
                if (jsonObject.has("brand")) {
                    device.brand = jsonObject.getString("brand");
                }
                if (jsonObject.has("CPU")) {
                    // The server key is upper-case CPU, the same name the other requests send as a
                    // form field.
                    device.cpu = jsonObject.getString("CPU");
                }
                if (jsonObject.has("networkType")) {
                    device.networkType = jsonObject.getString("networkType");
                }
                if (jsonObject.has("imageUrl")) {
                    device.imageUrl = jsonObject.getString("imageUrl");
                }
            } else {
                // No device object means failure even when the status was SUCCESS; device keeps
                // whatever value it had before.
                result = false;
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error partway through can leave device partly filled while the result is
            // false.
            result = false;
        }
        return result;
    }
    
    @Override
    protected final List getParams() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("modelName", Build.MODEL));
        return params;
    }
    
    @Override
    protected final void onSuccess() {
        DeviceQueryListener listener = (DeviceQueryListener)getListener();
        if (listener != null) {
            listener.onResult(this);
        }
    }
    
    public String status;
    /**
     * Assigned only when the response has a device object; null until the first such parse.
     */
    public DeviceInfo device;
}
