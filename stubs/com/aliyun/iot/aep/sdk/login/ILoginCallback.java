// Stand-in for the Aliyun IoT SDK (com.aliyun.iot.aep.sdk.login): login result.
package com.aliyun.iot.aep.sdk.login;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}
