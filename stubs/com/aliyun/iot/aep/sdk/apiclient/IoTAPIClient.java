// Stand-in for the Aliyun IoT SDK API client (com.aliyun.iot.aep.sdk.apiclient). The Aliyun cloud can't be
// reached from this build: every request fails with an IOException naming its path (after a check that
// the SDK was initialized, as the real client requires).
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import java.io.IOException;

public interface IoTAPIClient {
    void send(IoTRequest request, IoTCallback callback);

    final class Offline implements IoTAPIClient {
        @Override
        public void send(IoTRequest request, IoTCallback callback) {
            String why = IoTSmart.getInitConfig() == null ? "IoTSmart not initialized"
                    : "Aliyun IoT cloud not reachable: " + request.getPath();
            callback.onFailure(request, new IOException(why));
        }
    }
}
