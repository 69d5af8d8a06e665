package com.branoro.iot.sdk.mqtt;

import com.branoro.iot.sdk.mqtt.callback.MqttPushCallback;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * The MQTT session with a gateway, through the vendor's cloud. The app sets up no such session
 * (the cloud is not part of it), so every push fails with "client not connected".
 */
public class MqttManager {
    private static final MqttManager INSTANCE = new MqttManager();

    public static MqttManager getInstance() {
        return INSTANCE;
    }

    public void push(String command, MqttPushCallback callback) {
        callback.onPushFailed(new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED));
    }
}
