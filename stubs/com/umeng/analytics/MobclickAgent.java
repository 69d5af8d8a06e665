// Stand-in for the Umeng analytics event API (com.umeng.analytics.MobclickAgent): not the vendor's
// code. Events and the signed-in profile are kept in memory only; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<>());
    private static String sProfile;

    public static void onEvent(Context context, String eventId) {
        sEvents.add(eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        sEvents.add(eventId + (map == null ? "" : map.toString()));
    }

    public static void onProfileSignIn(String provider, String uid) {
        sProfile = provider + ":" + uid;
    }
}
