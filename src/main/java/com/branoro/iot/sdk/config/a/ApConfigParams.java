/*
 * The fields are package-private and only ssid and the SN have setters, so deviceId is assigned
 * from within this package. toString leaves out the device ID and all inherited router data.
 */
package com.branoro.iot.sdk.config.a;

import com.branoro.iot.sdk.config.DeviceConfigParams;

/**
 * 局域网设备配置参数：设备SSID、ID、SN
 */
public class ApConfigParams extends DeviceConfigParams {
    String ssid;
    String deviceId;
    String deviceSn;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    @Override
    public String toString() {
        return "ApConfigParams{ssid='" + ssid + "', deviceSn='" + deviceSn + "'}";
    }
}
