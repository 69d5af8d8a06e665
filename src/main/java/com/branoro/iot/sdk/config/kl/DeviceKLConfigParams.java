/*
 * Adds no fields of its own. toString shows only the device and router SSIDs, never the password
 * or the random code.
 */
package com.branoro.iot.sdk.config.kl;

import com.branoro.iot.sdk.config.DeviceConfigParams;

/**
 * KL（组播）配网参数：设备热点与路由器信息，见 DeviceConfigParams
 */
public class DeviceKLConfigParams extends DeviceConfigParams {
    @Override
    public String toString() {
        return "DeviceKLConfigParams{deviceSSID='" + deviceSSID + "', routerSSID='" + routerSSID + "'}";
    }
}
