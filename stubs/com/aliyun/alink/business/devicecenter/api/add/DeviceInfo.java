// Stand-in for the Aliyun IoT device-center device description (com.aliyun.alink.business.devicecenter),
// not served by any registry: the product key and name a device announces, and how to provision it.
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String linkType;
}
