/*
 * Thin static helpers that pass three log levels straight to android.util.Log under the caller's
 * tag, and read two android.os.Build fields.
 */
package app.netutil;

import android.os.Build;
import android.util.Log;

/**
 * Logging and platform details shared by the network code.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Returns Build.BOARD, not Build.HARDWARE; the hardware name comes from getHardwarePlatform.
     */
    public static String getPlatformName() {
        return Build.BOARD;
    }

    public static String getHardwarePlatform() {
        return Build.HARDWARE;
    }
}
