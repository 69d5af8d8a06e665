// Stand-in for the Tuya SDK's pairing listener (com.tuya.smart); see TuyaHomeSdk.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaSmartActivatorListener {
    void onError(String errorCode, String errorMsg);

    void onActiveSuccess(DeviceBean device);

    void onStep(String step, Object data);
}
