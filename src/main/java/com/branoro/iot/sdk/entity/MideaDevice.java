/*
 * Holds one device's identity, type and protocol data. DeviceFinder fills only the SN, ID and
 * SSID. The protocol version and the UDP version have setters but no getters, so they are read
 * only through getMap. getMap leaves out the verification code.
 */
package com.branoro.iot.sdk.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 配网得到的设备
 */
public class MideaDevice {
    private String deviceID;
    private String deviceSN;
    private String deviceSSID;
    private String deviceType;
    private String deviceSubtype;
    private String deviceProtocolVersion;
    private String verificationCode;
    /**
     * Stays 0 until setUdpVersion is called.
     */
    private int udpVersion;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSubtype() {
        return deviceSubtype;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    public void setDeviceProtocolVersion(String deviceProtocolVersion) {
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setUdpVersion(int udpVersion) {
        this.udpVersion = udpVersion;
    }

    /**
     * A new map of the device's fields, for error reports.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        // Keys match the field names. Unset fields are kept as entries with null values, which
        // HashMap allows.
        map.put("deviceID", deviceID);
        map.put("deviceSN", deviceSN);
        map.put("deviceSSID", deviceSSID);
        map.put("deviceType", deviceType);
        map.put("deviceSubtype", deviceSubtype);
        map.put("deviceProtocolVersion", deviceProtocolVersion);
        // Autoboxed to an Integer, 0 when it was never set.
        map.put("udpVersion", udpVersion);
        return map;
    }
}
