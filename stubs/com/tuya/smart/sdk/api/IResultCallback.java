// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): plain result.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String code, String error);

    void onSuccess();
}
