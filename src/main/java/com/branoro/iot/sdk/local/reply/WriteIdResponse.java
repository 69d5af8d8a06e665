/*
 * Reads the ID a device reports, decoding its whole reply payload as UTF-8.
 */
package com.branoro.iot.sdk.local.reply;

import com.branoro.iot.sdk.common.Datagram;

import java.nio.charset.StandardCharsets;

/**
 * The ID the device took (UTF-8 payload).
 */
public class WriteIdResponse implements ResponseDecoder {
    private String deviceId;

    @Override
    public WriteIdResponse decode(Datagram datagram) {
        // trim drops surrounding whitespace, so "dev01\n" gives "dev01".
        deviceId = new String(datagram.getPayload(), StandardCharsets.UTF_8).trim();
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
