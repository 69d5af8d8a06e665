/*
 * Stand-in for the in-house yxlogger logging library, which no registry serves: it writes to Android's log.
 */
package com.netease.yxlogger;

import android.util.Log;

public class Logger {
    public static void e(String tag, Throwable throwable) {
        Log.e(tag, throwable == null ? "" : throwable.toString(), throwable);
    }
}
