/*
 * Builds the gateway command text. Each builder fills an arg object and wraps it with command,
 * turning any JSONException into an IllegalArgumentException so callers need not catch it.
 */
package com.branoro.iot.sdk.mqtt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gateway commands as JSON: {"cmd": name, "arg": {...}}.
 */
public class MqttCommandBuilder {

    public static String buildSetWanCommand(String ssid, String password, String encryption, int securityMode,
                                            String key) {
        try {
            JSONObject arg = new JSONObject();
            // org.json drops a key whose value is null, so a null password leaves "password" out
            // of arg.
            arg.put("ssid", ssid).put("password", password).put("encryption", encryption)
                    .put("securityMode", securityMode).put("key", key);
            return command("setWan", arg);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String buildReticleCommand() {
        try {
            // Gives {"cmd":"reticle","arg":{}}.
            return command("reticle", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String command(String name, JSONObject arg) throws JSONException {
        return new JSONObject().put("cmd", name).put("arg", arg).toString();
    }
}
