// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): the cloud account handle.
package com.tuya.smart.android.user.api;

public interface ITuyaUser {
    boolean isLogin();

    void logout(ILogoutCallback callback);
}
