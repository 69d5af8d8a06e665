// Stand-in for the Aliyun IoT device-center discovery kinds (com.aliyun.alink.business.devicecenter), not
// served by any registry.
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    SOFT_AP_DEVICE,
    BEACON_DEVICE
}
