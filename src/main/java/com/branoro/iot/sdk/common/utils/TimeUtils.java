package com.branoro.iot.sdk.common.utils;

/**
 * 时间工具
 */
public class TimeUtils {
    /**
     * Seconds since the epoch.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
