package com.branoro.iot.sdk.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device SSIDs and IDs. A device AP is named brand_type_suffix with the type as two hex digits,
 * e.g. "net_ac_1f2e" is type 0xac.
 */
public class DeviceTypeUtils {
    private static final Pattern TYPED_SSID = Pattern.compile("^[^_]+_([0-9a-fA-F]{2})_[^_]+$");

    /**
     * Drops the quotes Android puts around an SSID; null gives "".
     */
    public static String stripQuotes(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String normalizeSsid(String ssid) {
        return stripQuotes(ssid);
    }

    /**
     * The type in a device SSID as "0x" and two lowercase digits, or "" when the SSID names none.
     */
    public static String getDeviceTypeFromSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        Matcher matcher = TYPED_SSID.matcher(stripQuotes(ssid));
        return matcher.matches() ? "0x" + matcher.group(1).toLowerCase() : "";
    }

    public static String getTypeFromSsid(String ssid) {
        return getDeviceTypeFromSsid(ssid);
    }

    public static String getDeviceType(String ssid) {
        return getDeviceTypeFromSsid(ssid);
    }

    /**
     * The ID the SDK gives a device with none: 12 hex digits, the type (two digits, "00" when
     * unknown) before the low 40 bits of the SN's hash.
     */
    public static String deriveDeviceId(String sn, String type) {
        String typeHex = TextUtils.isEmpty(type) ? "" : type.replace("0x", "");
        int typeValue = typeHex.isEmpty() ? 0 : Integer.parseInt(typeHex, 16) & 0xff;
        long hash = (sn == null ? 0 : sn.hashCode()) & 0xffffffffL;
        return String.format("%02x%010x", typeValue, hash);
    }

    public static String formatSn(String sn, String type) {
        return deriveDeviceId(sn, type);
    }
}
