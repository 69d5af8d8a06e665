// Stand-in for the Aliyun IoT SDK API client factory (com.aliyun.iot.aep.sdk.apiclient).
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {
    public IoTAPIClient getClient() {
        return new IoTAPIClient.Offline();
    }
}
