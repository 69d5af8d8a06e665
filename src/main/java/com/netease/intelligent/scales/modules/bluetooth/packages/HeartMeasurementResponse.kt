/*
 * Turns a heart-measurement notification into a HeartMeasurementTransportObject holding user id,
 * weight, heart rate and a minute-precision Date. The indices are content offsets because the base
 * class has already removed three leading bytes and the last byte.
 */
package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.HeartMeasurementTransportObject
import java.util.Calendar

/**
 * Content layout: user id in bytes 0–3, weight in 4–5, heart rate in 6, then year, month, day, hour
 * and minute in 7–11.
 */
class HeartMeasurementResponse : KrellTransportNotifyPackage() {
    var heartMeasurement: HeartMeasurementTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray) {
        // Multi-byte fields are big-endian. The user id is built as a Long, so a top byte of 0x80
        // or more still gives a positive id.
        heartMeasurement = HeartMeasurementTransportObject(
            userId = ByteUtil.byte2UnsignedLong(data[0]) shl 24 or (ByteUtil.byte2UnsignedLong(data[1]) shl 16) or (ByteUtil.byte2UnsignedLong(data[2]) shl 8) or (ByteUtil.byte2UnsignedLong(data[3]) shl 0),
            weight = ByteUtil.byte2UnsignedInt(data[4]) shl 8 or (ByteUtil.byte2UnsignedInt(data[5]) shl 0),
            heartRate = ByteUtil.byte2UnsignedInt(data[6]),
            time = Calendar.getInstance().apply {
                // clear() wipes the current time first, so the seconds and milliseconds of the
                // result are zero.
                clear()
                // The year byte is an offset from 1900.
                this.set(Calendar.YEAR, ByteUtil.byte2UnsignedInt(data[7]) + 1900)
                // The wire month is 1-based while Calendar.MONTH is 0-based, so a byte of 1
                // becomes 0.
                this.set(Calendar.MONTH, ByteUtil.byte2UnsignedInt(data[8]) - 1)
                this.set(Calendar.DAY_OF_MONTH, ByteUtil.byte2UnsignedInt(data[9]))
                this.set(Calendar.HOUR_OF_DAY, ByteUtil.byte2UnsignedInt(data[10]))
                this.set(Calendar.MINUTE, ByteUtil.byte2UnsignedInt(data[11]))
            }.time
        )
    }
}
