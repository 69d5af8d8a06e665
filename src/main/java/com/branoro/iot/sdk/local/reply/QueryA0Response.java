/*
 * Decodes the A0 reply into the device type and subtype. decode fills this object and returns it,
 * so decoding a second time overwrites the earlier values.
 */
package com.branoro.iot.sdk.local.reply;

import com.branoro.iot.sdk.common.Datagram;

/**
 * A device's basic info: type (first byte) and subtype (next two bytes, big-endian).
 */
public class QueryA0Response implements ResponseDecoder {
    private byte deviceType;
    private short deviceSubtype;

    @Override
    public QueryA0Response decode(Datagram datagram) {
        byte[] payload = datagram.getPayload();
        // Fewer than three bytes throws.
        if (payload.length < 3) {
            throw new IllegalArgumentException("A0 reply too short");
        }
        deviceType = payload[0];
        // Masking stops sign extension: bytes 0x01 0x80 give 0x0180 = 384, not a negative value.
        deviceSubtype = (short) (((payload[1] & 0xff) << 8) | (payload[2] & 0xff));
        return this;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public byte[] getTypeBytes() {
        return new byte[]{deviceType};
    }

    public short getDeviceSubtype() {
        return deviceSubtype;
    }

    public short getSubType() {
        return deviceSubtype;
    }
}
