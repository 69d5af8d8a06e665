package com.branoro.iot.sdk.config.ap;

import android.content.Context;

/**
 * AP配网参数：设备热点与路由器的SSID、加密方式、密码
 */
public class DeviceApConfigParams {
    private final Context context;
    public String deviceSSID;
    public String routerSSID;
    public String routerSecurity;
    public String routerPassword;

    public DeviceApConfigParams(Context context, String deviceSSID, String routerSSID, String routerSecurity,
                                String routerPassword) {
        this.context = context;
        this.deviceSSID = deviceSSID;
        this.routerSSID = routerSSID;
        this.routerSecurity = routerSecurity;
        this.routerPassword = routerPassword;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "DeviceApConfigParams{deviceSSID='" + deviceSSID + "', routerSSID='" + routerSSID + "'}";
    }
}
