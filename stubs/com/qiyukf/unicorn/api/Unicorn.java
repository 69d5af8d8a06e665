// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn). The service can't be reached
// here: init keeps the key and options, setUserInfo keeps the user, and openServiceActivity
// records the session it was asked to open (title and source) instead of showing a chat screen.
// It refuses to open one before init, as the real SDK does.
package com.qiyukf.unicorn.api;

import android.content.Context;

public final class Unicorn {
    public static String appKey;
    public static YSFOptions options;
    public static UnicornImageLoader imageLoader;
    public static YSFUserInfo userInfo;
    public static String openedTitle;
    public static ConsultSource openedSource;

    private Unicorn() {
    }

    public static boolean init(Context context, String key, YSFOptions opts, UnicornImageLoader loader,
            boolean mainProcess) {
        appKey = key;
        options = opts;
        imageLoader = loader;
        return key != null;
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (appKey == null) {
            return;
        }
        openedTitle = title;
        openedSource = source;
    }
}
