package com.branoro.iot.sdk.local.request;

/**
 * Tells a device to leave AP mode and join the router it was given. One byte, 1.
 */
public class SwitchStaRequest {
    public byte[] toBytes() {
        return new byte[]{1};
    }
}
