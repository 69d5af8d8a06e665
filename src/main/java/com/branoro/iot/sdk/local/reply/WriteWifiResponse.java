package com.branoro.iot.sdk.local.reply;

import com.branoro.iot.sdk.common.Datagram;

/**
 * Whether the device took the router settings: result code (first byte), 0 when it did.
 */
public class WriteWifiResponse implements ResponseDecoder {
    public int resultCode;

    @Override
    public WriteWifiResponse decode(Datagram datagram) {
        byte[] payload = datagram.getPayload();
        resultCode = payload.length == 0 ? -1 : payload[0];
        return this;
    }
}
