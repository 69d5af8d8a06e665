// Stand-in for the Umeng analytics SDK start-up (com.umeng.commonsdk.UMConfigure): not the vendor's
// code. It only records the app key and channel it was given; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String sAppKey;
    private static String sChannel;
    private static boolean sInitialized;
    private static boolean sLogEnabled;
    private static boolean sProcessEvent;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        sProcessEvent = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        sAppKey = appKey;
        sChannel = channel;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        preInit(context, appKey, channel);
        sInitialized = true;
    }
}
