// Stand-in for the Aliyun IoT device-center discovery listener (com.aliyun.alink.business.devicecenter),
// not served by any registry.
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import java.util.List;

public interface IDeviceDiscoveryListener {
    void onDeviceFound(DiscoveryType type, List<DeviceInfo> list);
}
