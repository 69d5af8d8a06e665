package com.branoro.iot.sdk.local.request;

import java.nio.charset.StandardCharsets;

/**
 * The router settings for third-generation devices: SSID, password, BSSID, the random code (hex),
 * the channel and whether the device may use it, one a line, as UTF-8.
 */
public class WriteWifiExtRequest {
    private final String ssid;
    private final String password;
    private final String bssid;
    private final String randomCode;
    private final int channel;
    private final boolean useChannel;

    public WriteWifiExtRequest(String ssid, String password, String bssid, String randomCode, int channel,
                               boolean useChannel) {
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        this.randomCode = randomCode;
        this.channel = channel;
        this.useChannel = useChannel;
    }

    public byte[] toBytes() {
        return (ssid + "\n" + password + "\n" + bssid + "\n" + randomCode + "\n" + channel + "\n" + useChannel)
                .getBytes(StandardCharsets.UTF_8);
    }
}
