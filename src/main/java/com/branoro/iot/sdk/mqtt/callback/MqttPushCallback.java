package com.branoro.iot.sdk.mqtt.callback;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The answer to a pushed command, or the push's failure.
 */
public interface MqttPushCallback {
    void onMessageArrived(String topic, MqttMessage message);

    void onPushFailed(MqttException e);
}
