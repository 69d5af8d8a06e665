/*
 * Decodes a datagram into a fresh instance of a given ResponseDecoder class: each call builds the
 * instance through its no-argument constructor and returns what its decode gives, cast to that
 * class.
 */
package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.Datagram;
import com.branoro.iot.sdk.local.reply.ResponseDecoder;

public class ReflectiveParser<V extends ResponseDecoder> extends ResponseParser2 {

    private final Class<V> type;

    public ReflectiveParser(Class<V> type) {
        this.type = type;
    }

    protected V parse(Datagram datagram) throws IllegalAccessException, InstantiationException {
        // With no class set the result is null; reflection failures propagate to the caller.
        if (type != null) {
            V v = type.newInstance();
            v = (V) v.decode(datagram);
            return v;
        }
        return null;
    }


    @Override
    protected Object decode(Datagram datagram) throws IllegalAccessException, InstantiationException {
        return parse(datagram);
    }
}
