// Stand-in for the Aliyun IoT device-center local discovery (com.aliyun.alink.business.devicecenter),
// not served by any registry. No radio is used: devices put in pairing mode with pairingMode(...) are
// what a discovery finds (reported once, on the main thread). A device that provisioning has put on its
// router gets a bind token; any other gets an error.
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private static final List<DeviceInfo> PAIRING = new ArrayList<>();
    private static final Map<DeviceInfo, String> ROUTERS = new HashMap<>();
    private static final List<String> PROVISIONED = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean discovering;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    /** A device (product key, name) in soft-AP pairing mode, in reach of one router (ssid, password). */
    public static synchronized void pairingMode(String productKey, String deviceName, String ssid, String password) {
        DeviceInfo device = new DeviceInfo();
        device.productKey = productKey;
        device.deviceName = deviceName;
        PAIRING.add(device);
        ROUTERS.put(device, ssid + "\n" + password);
    }

    /** Provisioning: the device joins the router if it is the one it can see with the right password. */
    public static synchronized boolean join(DeviceInfo device, String ssid, String password) {
        if (!PAIRING.remove(device) || !(ssid + "\n" + password).equals(ROUTERS.remove(device))) {
            return false;
        }
        PROVISIONED.add(device.productKey + "/" + device.deviceName);
        return true;
    }

    public boolean isDiscovering() {
        return discovering;
    }

    public void startDiscovery(Context context, EnumSet<DiscoveryType> types, Map<String, Object> params,
                               IDeviceDiscoveryListener listener) {
        discovering = true;
        List<DeviceInfo> found;
        synchronized (LocalDeviceMgr.class) {
            found = new ArrayList<>(PAIRING);
        }
        if (!found.isEmpty() && types.contains(DiscoveryType.SOFT_AP_DEVICE)) {
            handler.post(() -> {
                if (discovering) {
                    listener.onDeviceFound(DiscoveryType.SOFT_AP_DEVICE, found);
                }
            });
        }
    }

    public void stopDiscovery() {
        discovering = false;
    }

    public void getDeviceToken(Context context, GetTokenParams params, IOnTokenGetListerner listener) {
        boolean provisioned;
        synchronized (LocalDeviceMgr.class) {
            provisioned = PROVISIONED.contains(params.productKey + "/" + params.deviceName);
        }
        handler.post(() -> {
            if (provisioned) {
                listener.onSuccess(new GetTokenResult(UUID.randomUUID().toString()));
            } else {
                listener.onFail(new DCErrorCode("TOKEN_NOT_FOUND", "device not provisioned"));
            }
        });
    }
}
