/*
 * Firmware version number, taken from the byte after a four-byte prefix and read unsigned as 0 to
 * 255.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

/**
 * 固件版本
 */
class Version : TransportNotifyPackage() {

    var number = 0

    override fun fromByteArray(data: ByteArray) {
        // "HCVC", then the version number
        number = data[4].toInt() and 0xFF
    }
}
