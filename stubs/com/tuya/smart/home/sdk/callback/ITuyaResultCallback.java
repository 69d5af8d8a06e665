// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): typed result.
package com.tuya.smart.home.sdk.callback;

public interface ITuyaResultCallback<T> {
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
