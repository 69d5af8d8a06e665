// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): a user a device is shared with (the SDK's own
// spelling "memeberId" kept).
package com.tuya.smart.home.sdk.bean;

public class SharedUserInfoBean {
    private final long memeberId;
    private final String userName;

    public SharedUserInfoBean(long memeberId, String userName) {
        this.memeberId = memeberId;
        this.userName = userName;
    }

    public long getMemeberId() {
        return memeberId;
    }

    public String getUserName() {
        return userName;
    }
}
