package com.branoro.iot.sdk.local.reply;

import com.branoro.iot.sdk.common.Datagram;

/**
 * The device's answer to the switch to station mode; it carries nothing the SDK reads.
 */
public class SwitchStaResponse implements ResponseDecoder {
    @Override
    public SwitchStaResponse decode(Datagram datagram) {
        return this;
    }
}
