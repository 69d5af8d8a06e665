package com.branoro.iot.sdk.local.request;

import java.nio.charset.StandardCharsets;

/**
 * Gives a device the router to join. Payload: SSID, password and security code (0 open, 1 WEP,
 * 2 WPA/WPA2, 3 EAP), one a line, as UTF-8.
 */
public class WriteWifiRequest {
    private final String ssid;
    private final String password;
    private final byte security;

    public WriteWifiRequest(String ssid, String password, byte security) {
        this.ssid = ssid;
        this.password = password;
        this.security = security;
    }

    public byte[] toBytes() {
        return (ssid + "\n" + password + "\n" + security).getBytes(StandardCharsets.UTF_8);
    }
}
