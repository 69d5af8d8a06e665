package com.branoro.iot.sdk.common.utils;

import com.branoro.iot.sdk.local.codec.HexUtil2;

/**
 * Hex text of bytes and device types, and the decimal form of a 12-digit hex device ID.
 */
public class HexFormatter {

    /**
     * Two lowercase digits, e.g. (byte) 0xAC gives "ac".
     */
    public static String toHexString(byte value) {
        return HexUtil2.toHexString(new byte[]{value});
    }

    public static String toHexString(byte[] value) {
        return HexUtil2.toHexString(value);
    }

    public static String toHex(byte value) {
        return toHexString(value);
    }

    public static String toHex(byte[] value) {
        return toHexString(value);
    }

    /**
     * "00000000002a" gives "42".
     */
    public static String formatDeviceId(String hexId) {
        return Long.toString(Long.parseLong(hexId, 16));
    }

    public static String convertDeviceId(String hexId) {
        return formatDeviceId(hexId);
    }
}
