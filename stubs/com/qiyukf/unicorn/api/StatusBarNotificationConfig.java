// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn): notification settings.
package com.qiyukf.unicorn.api;

import android.app.Activity;

public class StatusBarNotificationConfig {
    public int notificationSmallIconId;
    public boolean ring;
    public boolean vibrate;
    public Class<? extends Activity> notificationEntrance;
}
