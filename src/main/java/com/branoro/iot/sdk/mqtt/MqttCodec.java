package com.branoro.iot.sdk.mqtt;

import java.nio.charset.StandardCharsets;

/**
 * Text of the gateway's MQTT messages (UTF-8), and the session it belongs to: reset() starts a
 * new one with an id.
 */
public class MqttCodec {
    private static final MqttCodec INSTANCE = new MqttCodec();

    private volatile String sessionId;

    public static MqttCodec getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return sessionId != null;
    }

    public void reset(String sessionId) {
        this.sessionId = sessionId;
    }

    public String decode(byte[] payload) {
        return new String(payload, StandardCharsets.UTF_8);
    }
}
