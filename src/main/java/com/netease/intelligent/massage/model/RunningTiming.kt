/*
 * Elapsed run time, read from a device notification.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

/**
 * 已运行时长（分、秒）
 */
class RunningTiming() : TransportNotifyPackage() {

    var minute = 0

    var second = 0

    constructor(minute: Int, second: Int) : this() {
        this.minute = minute
        this.second = second
    }

    override fun fromByteArray(data: ByteArray) {
        // "HRT", then the minutes and the seconds
        minute = data[3].toInt() and 0xFF
        // Masking with 0xFF reads the byte as 0 to 255, so 0xC8 gives 200 rather than -56.
        second = data[4].toInt() and 0xFF
    }
}
