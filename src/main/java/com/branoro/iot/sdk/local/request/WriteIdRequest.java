package com.branoro.iot.sdk.local.request;

import java.nio.charset.StandardCharsets;

/**
 * Gives a device its ID. Payload: the SN, a line feed and the ID, as UTF-8.
 */
public class WriteIdRequest {
    private final String deviceSn;
    private final String deviceId;

    public WriteIdRequest(String deviceSn, String deviceId) {
        this.deviceSn = deviceSn;
        this.deviceId = deviceId;
    }

    public byte[] toBytes() {
        return (deviceSn + "\n" + deviceId).getBytes(StandardCharsets.UTF_8);
    }

    public byte[] getPayload() {
        return toBytes();
    }
}
