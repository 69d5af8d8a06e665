package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import java.util.Calendar

/**
 * Reads three big-endian 16-bit percentages from bytes 0–5 and a minute-precision timestamp from
 * bytes 6–10. The other fields stay zero.
 */
internal class BIAMeasurementResponseTwo : KrellTransportNotifyPackage() {
    var measurement: BIAMeasurementTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray) {
        measurement = BIAMeasurementTransportObject(
            weight = 0L,
            bodyFatRate = 0,
            bodyFatLoss = 0,
            fatWeightCorrection = 0,
            muscleWeightCorrection = 0,
            bmr = 0,
            bodyFatPercent = ByteUtil.byte2UnsignedInt(data[0]) shl 8 or (ByteUtil.byte2UnsignedInt(data[1]) shl 0),
            bodyFatPercentWithoutBody = ByteUtil.byte2UnsignedInt(data[2]) shl 8 or (ByteUtil.byte2UnsignedInt(data[3]) shl 0),
            subCutaneousFatPercent = ByteUtil.byte2UnsignedInt(data[4]) shl 8 or (ByteUtil.byte2UnsignedInt(data[5]) shl 0),
            measuredAt = Calendar.getInstance().apply {
                // clear() zeroes seconds and milliseconds so the date does not inherit them from
                // the current time. The default time zone is kept.
                clear()
                // Year is an offset from 1900: 125 gives 2025.
                this.set(Calendar.YEAR, ByteUtil.byte2UnsignedInt(data[6]) + 1900)
                // The wire month is 1-based and Calendar.MONTH is 0-based, so 3 becomes 2 (March).
                this.set(Calendar.MONTH, ByteUtil.byte2UnsignedInt(data[7]) - 1)
                this.set(Calendar.DAY_OF_MONTH, ByteUtil.byte2UnsignedInt(data[8]))
                this.set(Calendar.HOUR_OF_DAY, ByteUtil.byte2UnsignedInt(data[9]))
                this.set(Calendar.MINUTE, ByteUtil.byte2UnsignedInt(data[10]))
            }.time,
            bodyFat = 0,
            muscle = 0
        )
    }
}
