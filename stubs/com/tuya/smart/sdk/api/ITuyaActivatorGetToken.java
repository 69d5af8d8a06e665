// Stand-in for the Tuya SDK's pairing-token callback (com.tuya.smart); see TuyaActivatorStandIn.
package com.tuya.smart.sdk.api;

public interface ITuyaActivatorGetToken {
    void onSuccess(String token);

    void onFailure(String errorCode, String errorMsg);
}
