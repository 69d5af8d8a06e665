/*
 * Decodes the USB power state from byte 4 of a notification payload.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

/**
 * USB供电状态
 */
class UsbState : TransportNotifyPackage() {

    var state = State.Unknown

    enum class State {
        NotInserted, // 未插入0x00
        Inserted, // 已插入0x01
        NotEnough, // 供电不足0x02
        Unknown; // 未知
    }

    override fun fromByteArray(data: ByteArray) {
        // Codes other than 0x00, 0x01 and 0x02 map to Unknown.
        state = when (data[4].toInt()) {
            0x00 -> State.NotInserted
            0x01 -> State.Inserted
            0x02 -> State.NotEnough
            else -> State.Unknown
        }
    }
}
