// Stand-in for the Aliyun IoT SDK API client (com.aliyun.iot.aep.sdk.apiclient): an API answer.
package com.aliyun.iot.aep.sdk.apiclient.callback;

public interface IoTResponse {
    int getCode();

    String getMessage();

    Object getData();

    byte[] getRawData();
}
