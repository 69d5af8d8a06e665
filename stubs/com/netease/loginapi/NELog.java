/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi;

import android.util.Log;

public class NELog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static String stackWriter(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
