// Stand-in for the Tuya SDK's pairing handle (com.tuya.smart); see TuyaHomeSdk.
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
    void start();

    void stop();

    void onDestroy();
}
