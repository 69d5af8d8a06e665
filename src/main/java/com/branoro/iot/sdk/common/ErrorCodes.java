/*
 * Holds the SDK's numeric error codes as constants grouped by the task that reports them, each
 * group in its own hundred: 101 to 131, 201 to 213, 301 to 306, 401 to 404, and 501. compose packs
 * a platform, a category and a code into one number whose lowest three digits are the code and
 * whose next two are the category.
 */
package com.branoro.iot.sdk.common;

/**
 * SDK error codes. A reported code is composed as platform, category and code:
 * platform * 100000 + category * 1000 + code, so an AP config code 107 from the SDK is 111107.
 * The app asks the user to rejoin the device AP for 111107 to 111110, the four device-AP
 * failures below.
 */
public class ErrorCodes {

    /**
     * The parts stay apart only while the code is below 1000 and the category below 100; a code of
     * 1000 or more would carry into the category digits. For example, ApConfig.ENABLE_WIFI_TIMEOUT
     * composed with Platform.SDK and Category.AP_CONFIG gives 100000 + 11000 + 101 = 111101.
     */
    public static int compose(int platform, int category, int code) {
        return platform * 100000 + category * 1000 + code;
    }

    /**
     * Fills the hundred-thousands place in compose.
     */
    public static class Platform {
        public static final int SDK = 1;
    }

    /**
     * Fills the thousands places in compose; 11 adds 11000.
     */
    public static class Category {
        public static final int AP_CONFIG = 11;
    }

    /**
     * Codes of the AP config task (DeviceApConfigTask).
     */
    public static class ApConfig {
        public static final int ENABLE_WIFI_TIMEOUT = 101;
        public static final int ROUTER_SECURITY_UNSUPPORTED = 102;
        public static final int ROUTER_PASSWORD_WRONG = 103;
        public static final int ROUTER_CONNECT_TIMEOUT = 104;
        public static final int ROUTER_CONNECT_FAILED = 105;
        public static final int PROTOCOL_VERSION_UNSUPPORTED = 106;
        public static final int DEVICE_AP_PASSWORD_WRONG = 107;
        public static final int DEVICE_AP_CONNECT_TIMEOUT = 108;
        public static final int DEVICE_AP_CONNECT_FAILED = 109;
        public static final int FIND_DEVICE_IN_AP_TIMEOUT = 110;
        public static final int DEVICE_CONNECT_EXCEPTION = 111;
        public static final int DEVICE_CONNECT_FAILED = 112;
        public static final int WRITE_DEVICE_ID_DATAGRAM_ILLEGAL = 113;
        public static final int WRITE_DEVICE_ID_IO_EXCEPTION = 114;
        public static final int WRITE_DEVICE_ID_TIMEOUT = 115;
        public static final int WRITE_DEVICE_ID_RESPONSE_ILLEGAL = 116;
        public static final int WRITE_DEVICE_ID_FAILED = 117;
        public static final int QUERY_A0_DATAGRAM_ILLEGAL = 118;
        public static final int QUERY_A0_IO_EXCEPTION = 119;
        public static final int QUERY_A0_RESPONSE_ILLEGAL = 120;
        public static final int QUERY_A0_FAILED = 121;
        public static final int WRITE_WIFI_DATAGRAM_ILLEGAL = 122;
        public static final int WRITE_WIFI_IO_EXCEPTION = 123;
        public static final int WRITE_WIFI_TIMEOUT = 124;
        public static final int WRITE_WIFI_RESPONSE_ILLEGAL = 125;
        public static final int WRITE_WIFI_FAILED = 126;
        public static final int SWITCH_STA_IO_EXCEPTION = 127;
        public static final int RECONNECT_ROUTER_PASSWORD_WRONG = 128;
        public static final int RECONNECT_ROUTER_TIMEOUT = 129;
        public static final int RECONNECT_ROUTER_FAILED = 130;
        /**
         * This is the highest code in the group, and it composes with the SDK platform and the AP
         * config category to 111131.
         */
        public static final int FIND_DEVICE_IN_ROUTER_TIMEOUT = 131;
    }

    /**
     * Codes of the LAN config task (ApConfigTask).
     */
    public static class ErrorCode {
        /**
         * Category defines only AP_CONFIG, so composing these codes takes a category from the
         * caller; starting at 201 keeps them apart from the other groups.
         */
        public static final int FIND_DEVICE_TIMEOUT = 201;
        public static final int CONNECT_EXCEPTION = 202;
        public static final int CONNECT_FAILED = 203;
        public static final int IO_EXCEPTION = 204;
        public static final int WRITE_ID_DATAGRAM_ILLEGAL = 205;
        public static final int WRITE_ID_IO_EXCEPTION = 206;
        public static final int WRITE_ID_TIMEOUT = 207;
        public static final int WRITE_ID_RESPONSE_ILLEGAL = 208;
        public static final int WRITE_ID_FAILED = 209;
        public static final int QUERY_A0_DATAGRAM_ILLEGAL = 210;
        public static final int QUERY_A0_TIMEOUT = 211;
        public static final int QUERY_A0_RESPONSE_ILLEGAL = 212;
        public static final int QUERY_A0_FAILED = 213;
    }

    /**
     * Codes of the multicast config task (KlDeviceConfigurator).
     */
    public static class ErrorType {
        /**
         * Numbered from 301, after the LAN group's 213.
         */
        public static final int SECURITY_TYPE_UNSUPPORTED = 301;
        public static final int ROUTER_PASSWORD_WRONG = 302;
        public static final int ROUTER_AUTH_FAILED = 303;
        public static final int ROUTER_CONNECT_FAILED = 304;
        public static final int SEND_BROADCAST_FAILED = 305;
        public static final int FIND_DEVICE_TIMEOUT = 306;
    }

    /**
     * Codes of the gateway config task (MqttSecondGatewayConfig).
     */
    public static class GatewayConfig {
        /**
         * Numbered from 401, after the multicast group's 306.
         */
        public static final int PUSH_FAILED = 401;
        public static final int CONFIG_MODE_NOT_SELECTED = 402;
        public static final int FIND_DEVICE_FAILED = 403;
        public static final int TIMEOUT = 404;
    }

    public static class DeviceConfig {
        /**
         * The only code in the 500s.
         */
        public static final int FIND_WAN_DEVICE_TIMEOUT = 501;
    }
}
