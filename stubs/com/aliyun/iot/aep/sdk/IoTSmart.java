// Stand-in for the Aliyun IoT (living platform) SDK entry, not served by any registry. The Aliyun cloud
// is not reached from this build: init keeps the configuration and marks the SDK ready, which the login
// and API client stand-ins require.
package com.aliyun.iot.aep.sdk;

import android.app.Application;

public final class IoTSmart {
    private static String productScope;
    private static InitConfig config;

    private IoTSmart() {
    }

    public static final class InitConfig {
        private boolean debug;

        public InitConfig setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public boolean isDebug() {
            return debug;
        }
    }

    public static void setProductScope(String scope) {
        productScope = scope;
    }

    public static String getProductScope() {
        return productScope;
    }

    public static void init(Application app, InitConfig initConfig) {
        if (app == null || initConfig == null) {
            throw new IllegalArgumentException("app and config are required");
        }
        config = initConfig;
    }

    /** The configuration given to init, or null before it. */
    public static InitConfig getInitConfig() {
        return config;
    }
}
