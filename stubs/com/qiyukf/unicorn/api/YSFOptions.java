// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn): its options.
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
