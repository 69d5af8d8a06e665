/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi;

import android.content.Context;

public class SdkEnvironment {
    private static final SdkEnvironment INSTANCE = new SdkEnvironment();

    private Context context;
    private String aesKey;

    public static SdkEnvironment getInstance() {
        return INSTANCE;
    }

    /** Set when the SDK is initialised: the context its preferences live in and the key they are encrypted with. */
    public void setup(Context context, String aesKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.aesKey = aesKey;
    }

    public Context getContext() {
        return context;
    }

    public String getAesKey() {
        return aesKey;
    }
}
