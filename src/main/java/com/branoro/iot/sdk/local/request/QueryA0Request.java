package com.branoro.iot.sdk.local.request;

import java.nio.ByteBuffer;

/**
 * Asks a device for its basic info (A0). Payload: the device type, the random bytes, the command
 * byte and the reserved bytes, in that order.
 */
public class QueryA0Request {
    private final byte deviceType;
    private final byte[] random;
    private final byte command;
    private final byte[] reserved;

    public QueryA0Request(byte deviceType, byte[] random, byte command, byte[] reserved) {
        this.deviceType = deviceType;
        this.random = random;
        this.command = command;
        this.reserved = reserved;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(2 + random.length + reserved.length)
                .put(deviceType).put(random).put(command).put(reserved).array();
    }

    public byte[] getPayload() {
        return toBytes();
    }
}
