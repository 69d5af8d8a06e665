package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.Datagram;

/**
 * Turns a reply datagram into the request's reply object.
 */
public abstract class ResponseParser2<T> {
    protected abstract T decode(Datagram datagram) throws Exception;
}
