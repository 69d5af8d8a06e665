// Stand-in for the Aliyun IoT SDK account login (com.aliyun.iot.aep.sdk.login), not served by any
// registry. No Aliyun account service is reached: an auth-code login succeeds once IoTSmart.init has run
// and the auth code is not empty, else fails with code 1; logout always succeeds.
package com.aliyun.iot.aep.sdk.login;

import com.aliyun.iot.aep.sdk.IoTSmart;

public final class LoginBusiness {
    private static boolean login;

    private LoginBusiness() {
    }

    public static boolean isLogin() {
        return login;
    }

    public static void authCodeLogin(String authCode, ILoginCallback callback) {
        if (IoTSmart.getInitConfig() != null && authCode != null && !authCode.isEmpty()) {
            login = true;
            callback.onLoginSuccess();
        } else {
            callback.onLoginFailed(1, IoTSmart.getInitConfig() == null ? "IoTSmart not initialized" : "empty auth code");
        }
    }

    public static void logout(ILogoutCallback callback) {
        login = false;
        callback.onLogoutSuccess();
    }
}
