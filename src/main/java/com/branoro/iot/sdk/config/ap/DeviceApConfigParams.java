/*
 * The constructor fills the inherited context, device SSID, router SSID, router security and
 * router password. The router BSSID, the random code and the device's own security, password and
 * frequency stay unset until their public fields are assigned. toString omits both passwords.
 */
package com.branoro.iot.sdk.config.ap;

import android.content.Context;

import com.branoro.iot.sdk.config.DeviceConfigParams;

/**
 * AP配网参数：设备热点与路由器的SSID、加密方式、密码
 */
public class DeviceApConfigParams extends DeviceConfigParams {
    public String deviceSecurityParams;
    public String devicePassword;
    public int frequency;

    public DeviceApConfigParams(Context context, String deviceSSID, String routerSSID, String routerSecurity,
                                String routerPassword) {
        setContext(context);
        this.deviceSSID = deviceSSID;
        this.routerSSID = routerSSID;
        this.routerSecurityParams = routerSecurity;
        this.routerPassword = routerPassword;
    }

    @Override
    public String toString() {
        return "DeviceApConfigParams{deviceSSID='" + deviceSSID + "', routerSSID='" + routerSSID + "'}";
    }
}
