// Stand-in for the Aliyun IoT SDK (com.aliyun.iot.aep.sdk.login): logout result.
package com.aliyun.iot.aep.sdk.login;

public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String message);
}
