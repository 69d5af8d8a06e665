// Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport): not the vendor's code.
// It keeps the app id, strategy and user id it is given; nothing is reported anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String sAppId;
    private static UserStrategy sStrategy;
    private static String sUserId;

    /**
     * The context and debug flag are ignored and only the app id and strategy are kept, whereas
     * Bugly starts crash capture at this call.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        sAppId = appId;
        sStrategy = strategy;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static class UserStrategy {
        private String deviceID;
        private String deviceModel;
        private String appVersion;
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public String getDeviceID() { return deviceID; }
        public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
        public String getDeviceModel() { return deviceModel; }
        public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
        public String getAppVersion() { return appVersion; }
        public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
        public boolean isUploadProcess() { return uploadProcess; }
        public void setUploadProcess(boolean uploadProcess) { this.uploadProcess = uploadProcess; }
    }
}
