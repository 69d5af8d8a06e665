// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): one device of the signed-in user in TuyaCloud.
// Reset to factory unbinds it from the cloud; rename changes its name.
package com.tuya.smart.sdk.api;

import com.tuya.smart.home.sdk.TuyaCloud;
import com.tuya.smart.sdk.bean.DeviceBean;

public class ITuyaDevice {
    private final String devId;

    public ITuyaDevice(String devId) {
        this.devId = devId;
    }

    public void resetFactory(IResultCallback callback) {
        if (TuyaCloud.owned(devId) == null) {
            callback.onError("DEVICE_NOT_FOUND", "no such device of this user");
            return;
        }
        TuyaCloud.remove(devId);
        callback.onSuccess();
    }

    public void renameDevice(String name, IResultCallback callback) {
        DeviceBean device = TuyaCloud.owned(devId);
        if (device == null) {
            callback.onError("DEVICE_NOT_FOUND", "no such device of this user");
            return;
        }
        if (name == null || name.isEmpty()) {
            callback.onError("PARAM_ERROR", "empty name");
            return;
        }
        device.setName(name);
        callback.onSuccess();
    }
}
