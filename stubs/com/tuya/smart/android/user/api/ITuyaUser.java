// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): the cloud account handle.
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.User;

public interface ITuyaUser {
    boolean isLogin();

    User getUser();

    void loginWithUid(String countryCode, String uid, String password, ILoginCallback callback);

    void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback);

    void logout(ILogoutCallback callback);
}
