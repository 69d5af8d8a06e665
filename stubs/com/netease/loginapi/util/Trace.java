/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi.util;

import android.util.Log;

public class Trace {
    private static boolean sDebug;

    public static void setLogLevel(boolean debug, int level) {
        sDebug = debug;
    }

    public static void p(Class<?> clazz, String format, Object... args) {
        if (sDebug) {
            Log.d(clazz.getSimpleName(), String.format(format, args));
        }
    }
}
