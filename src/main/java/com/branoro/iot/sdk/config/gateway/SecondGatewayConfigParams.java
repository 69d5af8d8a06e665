/*
 * Holds the inputs for MQTT second-gateway configuration: the mode, router credentials and
 * security settings, whether the device is already connected, and the device's SSID and MAC. The
 * fields are package-private, and the config task reads them directly.
 */
package com.branoro.iot.sdk.config.gateway;

import android.content.Context;

import com.branoro.iot.sdk.config.ConfigMode;
import com.branoro.iot.sdk.config.DeviceConfigParams;

/**
 * 二次入网模式相关参数
 */
public class SecondGatewayConfigParams extends DeviceConfigParams {
    ConfigMode mode;
    String routerSsid;
    String routerPassword;
    String routerEncryption;
    int wanSecurityMode;
    String routerKey;
    /**
     * When true, the router step sends no command and only waits 10 s before searching.
     */
    boolean alreadyConnected;
    String wanSsid;
    String wanMac;
    String deviceKey;
    String deviceSsid;
    String deviceMac;

    public void setMode(ConfigMode mode) {
        this.mode = mode;
    }

    public void setWanSsid(String wanSsid) {
        this.wanSsid = wanSsid;
    }

    public void setAlreadyConnected(boolean alreadyConnected) {
        this.alreadyConnected = alreadyConnected;
    }

    public void setWanMac(String wanMac) {
        this.wanMac = wanMac;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }
}
