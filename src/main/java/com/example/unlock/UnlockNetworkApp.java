/*
 * Fills the static identity fields once at application start, before any activity runs, so every
 * request can read them without a Context. It then sets up the image cache with the application
 * itself.
 */
package com.example.unlock;

import android.app.Application;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.example.unlock.cache.ImageCache;

import app.netutil.NetworkUtils;

/**
 * Holds what the requests send about this phone and this client, and creates the image cache.
 */
public class UnlockNetworkApp extends Application {
    public static String imei;
    public static String deviceId;
    public static String phoneNumber;
    public static String appVersion;
    public static String versionName;
    public static String appId;

    @Override
    public void onCreate() {
        super.onCreate();
        appId = getPackageName();
        try {
            versionName = getPackageManager().getPackageInfo(appId, 0).versionName;
            // Both version fields carry the same versionName; on NameNotFoundException both stay
            // null.
            appVersion = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NetworkUtils.logError("UnlockNetworkApp", "no package info:" + e);
        }
        try {
            TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei = telephony.getDeviceId();
            // deviceId mirrors the IMEI; when the permission is refused, all three phone fields
            // stay null.
            deviceId = imei;
            phoneNumber = telephony.getLine1Number();
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE the phone's identity stays unknown.
            NetworkUtils.logError("UnlockNetworkApp", "phone state refused:" + e);
        }
        // This runs after both try blocks, so the cache exists even when the package or phone
        // details failed.
        ImageCache.init(this);
    }
}
