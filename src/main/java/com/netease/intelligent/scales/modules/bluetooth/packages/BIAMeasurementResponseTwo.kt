package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import java.util.Calendar

/**
 * Reads body water rate, BMR and fat weight (big-endian u16 each) from bytes 0–5 and a
 * minute-precision timestamp from bytes 6–10. The other fields stay zero.
 */
class BIAMeasurementResponseTwo : KrellTransportNotifyPackage() {
    var measurement: BIAMeasurementTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray) {
        measurement = BIAMeasurementTransportObject(
            bodyWaterRate = ByteUtil.byte2UnsignedInt(data[0]) shl 8 or (ByteUtil.byte2UnsignedInt(data[1]) shl 0),
            BMR = ByteUtil.byte2UnsignedInt(data[2]) shl 8 or (ByteUtil.byte2UnsignedInt(data[3]) shl 0),
            fatWeight = ByteUtil.byte2UnsignedInt(data[4]) shl 8 or (ByteUtil.byte2UnsignedInt(data[5]) shl 0),
            time = Calendar.getInstance().apply {
                clear()
                // Year is an offset from 1900 and the wire month is 1-based.
                this.set(Calendar.YEAR, ByteUtil.byte2UnsignedInt(data[6]) + 1900)
                this.set(Calendar.MONTH, ByteUtil.byte2UnsignedInt(data[7]) - 1)
                this.set(Calendar.DAY_OF_MONTH, ByteUtil.byte2UnsignedInt(data[8]))
                this.set(Calendar.HOUR_OF_DAY, ByteUtil.byte2UnsignedInt(data[9]))
                this.set(Calendar.MINUTE, ByteUtil.byte2UnsignedInt(data[10]))
            }.time
        )
    }
}
