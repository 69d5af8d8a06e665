/*
 * Thin wrappers over android.util.Log. The one-argument methods write under the shared default
 * tag, and the two-argument ones write under the tag the caller passes. log, d and debug write at
 * debug level; i and info write at info level; w and warn write at warn level; error writes at
 * error level.
 */
package com.branoro.iot.sdk.common.utils;

import android.util.Log;

/**
 * SDK日志，写到 Android 日志，默认标签 "MideaSDK"
 */
public class Logger2 {
    private static final String TAG = "MideaSDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
