package com.branoro.iot.sdk.config;

import android.content.Context;

import com.branoro.iot.sdk.common.utils.HexFormatter;

/**
 * 配网参数基类：上下文，以及 AP 与 KL 配网共用的设备热点、路由器信息和随机码
 */
public class DeviceConfigParams {
    private Context context;
    public String deviceSSID;
    public String routerSSID;
    public String routerPassword;
    public String routerBSSID;
    public String routerSecurityParams;
    public byte[] randomCodeArray;
    public String randomCodeStr;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Keeps the code and its hex text, which the finders match against the device's report.
     */
    public void setRandomCodeArray(byte[] randomCodeArray) {
        this.randomCodeArray = randomCodeArray;
        this.randomCodeStr = randomCodeArray == null ? null : HexFormatter.toHexString(randomCodeArray);
    }
}
