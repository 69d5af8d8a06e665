// Stand-in for the Aliyun IoT device-center provisioning (com.aliyun.alink.business.devicecenter), not
// served by any registry. No Aliyun device is reached: a run for the device set with setDevice checks,
// asks for the home Wi-Fi (prepare type 1), and once toggleProvision hands it over, the device found by
// LocalDeviceMgr joins that router or the run fails. Callbacks come on the main thread.
package com.aliyun.alink.business.devicecenter.api.add;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public final class AddDeviceBiz {
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean adding;
    private DeviceInfo device;
    private IAddDeviceListener listener;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public boolean isAdding() {
        return adding;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void startAddDevice(Context context, IAddDeviceListener listener) {
        adding = true;
        this.listener = listener;
        handler.post(() -> {
            listener.onPreCheck(device != null, null);
            listener.onProvisionPrepare(1);
        });
    }

    public void toggleProvision(String ssid, String password, int timeoutSeconds) {
        IAddDeviceListener running = listener;
        DeviceInfo target = device;
        if (!adding || running == null) {
            return;
        }
        handler.post(() -> {
            running.onProvisioning();
            if (LocalDeviceMgr.join(target, ssid, password)) {
                running.onProvisionedResult(true, target, null);
            } else {
                running.onProvisionedResult(false, target, new DCErrorCode("PROVISION_FAIL", "device did not join " + ssid));
            }
        });
    }

    public void stopAddDevice() {
        adding = false;
    }
}
