package com.branoro.iot.sdk.local.reply;

import com.branoro.iot.sdk.common.Datagram;

/**
 * Whether a third-generation device took the router settings: result code (first byte).
 */
public class WriteWifiExtResponse implements ResponseDecoder {
    public int resultCode;

    @Override
    public WriteWifiExtResponse decode(Datagram datagram) {
        byte[] payload = datagram.getPayload();
        resultCode = payload.length == 0 ? -1 : payload[0];
        return this;
    }
}
