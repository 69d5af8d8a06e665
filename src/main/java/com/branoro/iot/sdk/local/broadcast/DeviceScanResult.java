/*
 * Turns one discovery reply into a value object: parse takes the sender's IP from the packet and
 * every other field from the reply's JSON text, and the getters only return what parse stored.
 * DeviceBroadcastManager calls parse for each datagram it receives and passes on only the results
 * that are not null.
 */
package com.branoro.iot.sdk.local.broadcast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a device reports to a discovery probe: a JSON object with its SSID, SN, ID, type and
 * subtype, UDP and protocol versions, channel port, random code, MAC and the extra flags
 * (lastErrorCode/channel support, with the last error code and its time). The IP is the
 * report's sender.
 */
public class DeviceScanResult {
    /**
     * Set from the packet's source address, not from the JSON.
     */
    private String deviceIP;
    private int devicePort;
    private String deviceSSID;
    private String deviceSN;
    private String deviceID;
    private byte deviceType;
    private short deviceSubType;
    private int udpVersion;
    private String protocolVersion;
    private String randomCode;
    private String mac;
    private boolean enableExtra;
    private boolean supportExtraLastErrorCode;
    private boolean supportExtraChannel;
    private int errorCode;
    /**
     * Read with optLong, so a missing time is 0.
     */
    private long timeStamp;

    /**
     * Null when the text isn't a report.
     */
    public static DeviceScanResult parse(String text, String ip) {
        try {
            JSONObject json = new JSONObject(text);
            DeviceScanResult result = new DeviceScanResult();
            result.deviceIP = ip;
            // port and sn are required: if either is missing, or the text is not a JSON object,
            // the JSONException makes parse return null.
            result.devicePort = json.getInt("port");
            // Optional fields fall back to the org.json defaults when absent: an empty string, 0
            // or false.
            result.deviceSSID = json.optString("ssid");
            result.deviceSN = json.getString("sn");
            result.deviceID = json.optString("id");
            // Narrowing keeps only the low bits: a type of 300 becomes 44, and a subType of 70000
            // becomes 4464.
            result.deviceType = (byte) json.optInt("type");
            result.deviceSubType = (short) json.optInt("subType");
            result.udpVersion = json.optInt("udpVersion");
            result.protocolVersion = json.optString("protocolVersion");
            result.randomCode = json.optString("randomCode");
            result.mac = json.optString("mac");
            result.enableExtra = json.optBoolean("extra");
            // Each flag has its own key; "lastErrorCode" and "channel" hold booleans here, while
            // the code itself is under "errorCode".
            result.supportExtraLastErrorCode = json.optBoolean("lastErrorCode");
            result.supportExtraChannel = json.optBoolean("channel");
            result.errorCode = json.optInt("errorCode");
            result.timeStamp = json.optLong("timeStamp");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public short getDeviceSubType() {
        return deviceSubType;
    }

    public int getUdpVersion() {
        return udpVersion;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public String getMac() {
        return mac;
    }

    public boolean isEnableExtra() {
        return enableExtra;
    }

    public boolean isSupportExtraLastErrorCode() {
        return supportExtraLastErrorCode;
    }

    public boolean isSupportExtraChannel() {
        return supportExtraChannel;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
