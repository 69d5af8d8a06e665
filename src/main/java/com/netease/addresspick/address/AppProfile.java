/*
 * Holds the application context process-wide; init must run before getPackageName, which reads it
 * directly.
 */
package com.netease.addresspick.address;

import android.app.Application;
import android.content.Context;

/**
 * <p>App静态供应商，统一管理一些全局应用变量.</p>
 */
public abstract class AppProfile {

    private static Context sContext;


    public static final void init(Application application) {
        sContext = application;
    }

    /**
     * Returns null until init is called.
     */
    public static final Context getContext() {
        return sContext;
    }



    public static final String getPackageName() {
        return sContext.getPackageName();
    }

}
