/*
 * Holds fixed Bluetooth settings for the scale: the service UUID string, plus scan, connect,
 * reconnect-delay and write timeouts in milliseconds.
 */
package com.netease.intelligent.scales.modules.bluetooth

/**
 * description:KrellScales 蓝牙设置相关信息
 */

object BluetoothConfig {
    val KRELL_SCALES_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb"
    val KRELL_SCALES_SCAN_TIMEOUT: Long = 20 * 1000L
    val KRELL_SCALES_CONNECT_TIMEOUT = 10 * 1000L
    val KRELL_SCALES_RECONNECT_DELAY = 5 * 1000L
    val KRELL_SCALES_WRITE_TIMEOUT = 300L

}
