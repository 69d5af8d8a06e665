// Stand-in for the Aliyun IoT device-center bind-token query (com.aliyun.alink.business.devicecenter), not
// served by any registry.
package com.aliyun.alink.business.devicecenter.api.discovery;

public class GetTokenParams {
    public String productKey;
    public String deviceName;
}
