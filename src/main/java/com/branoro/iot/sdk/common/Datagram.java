package com.branoro.iot.sdk.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One message on a device channel. Frame: 0x5A 0x5A, total length (2 bytes), message type (2),
 * message id (4), flags (1: bit 0 encrypt, bit 1 wait for reply), SN length (1) and SN, then the
 * payload. A reply carries the request's id and its type with the high bit set (0x43 is answered
 * by 0x8043). The encrypt flag travels in the header; no cipher is applied here.
 */
public class Datagram {
    public static final int HEADER_LENGTH = 4;
    private static final AtomicInteger MESSAGE_ID = new AtomicInteger();

    private final short messageType;
    private final int messageId;
    private final String deviceSn;
    private final boolean encrypt;
    private final boolean waitReply;
    private final byte[] payload;

    private Datagram(short messageType, int messageId, String deviceSn, boolean encrypt, boolean waitReply,
                     byte[] payload) {
        this.messageType = messageType;
        this.messageId = messageId;
        this.deviceSn = deviceSn == null ? "" : deviceSn;
        this.encrypt = encrypt;
        this.waitReply = waitReply;
        this.payload = payload;
    }

    public static int nextMessageId() {
        return MESSAGE_ID.incrementAndGet();
    }

    /**
     * Null without a payload.
     */
    public static Datagram build(byte[] payload, short messageType, int messageId, String deviceSn,
                                 boolean encrypt, boolean waitReply) {
        if (payload == null) {
            return null;
        }
        return new Datagram(messageType, messageId, deviceSn, encrypt, waitReply, payload);
    }

    /**
     * The datagram of a whole frame, or null when it isn't one.
     */
    public static Datagram parse(byte[] frame) {
        if (frame == null || frame.length < HEADER_LENGTH + 8 || frame[0] != 0x5A || frame[1] != 0x5A) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(frame);
        buffer.position(2);
        if ((buffer.getShort() & 0xffff) != frame.length) {
            return null;
        }
        short type = buffer.getShort();
        int id = buffer.getInt();
        byte flags = buffer.get();
        int snLength = buffer.get() & 0xff;
        if (buffer.remaining() < snLength) {
            return null;
        }
        byte[] sn = new byte[snLength];
        buffer.get(sn);
        byte[] payload = new byte[buffer.remaining()];
        buffer.get(payload);
        return new Datagram(type, id, new String(sn, StandardCharsets.UTF_8), (flags & 1) != 0, (flags & 2) != 0,
                payload);
    }

    /**
     * The frame's total length from its first four bytes, or -1 when they don't start a frame.
     */
    public static int frameLength(byte[] header) {
        if (header[0] != 0x5A || header[1] != 0x5A) {
            return -1;
        }
        return ((header[2] & 0xff) << 8) | (header[3] & 0xff);
    }

    public byte[] toBytes() {
        byte[] sn = deviceSn.getBytes(StandardCharsets.UTF_8);
        int length = HEADER_LENGTH + 8 + sn.length + payload.length;
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.put((byte) 0x5A).put((byte) 0x5A).putShort((short) length);
        buffer.putShort(messageType).putInt(messageId);
        buffer.put((byte) ((encrypt ? 1 : 0) | (waitReply ? 2 : 0))).put((byte) sn.length).put(sn);
        buffer.put(payload);
        return buffer.array();
    }

    public short getMessageType() {
        return messageType;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public byte[] getPayload() {
        return payload;
    }
}
