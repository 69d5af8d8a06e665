// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): logout result.
package com.tuya.smart.android.user.api;

public interface ILogoutCallback {
    void onSuccess();

    void onError(String code, String error);
}
