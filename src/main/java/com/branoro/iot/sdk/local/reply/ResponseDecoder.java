package com.branoro.iot.sdk.local.reply;

import com.branoro.iot.sdk.common.Datagram;

/**
 * A device reply, filled from its datagram. ReflectiveParser builds one per reply.
 */
public interface ResponseDecoder {
    ResponseDecoder decode(Datagram datagram);
}
