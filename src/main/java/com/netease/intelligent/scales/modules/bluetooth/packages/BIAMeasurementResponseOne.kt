package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import java.util.Date

/**
 * Reads weight, body fat rate, loss, corrections and bmr from eleven content bytes. The
 * percentages, body fat and muscle stay zero, and measuredAt is the epoch.
 */
internal class BIAMeasurementResponseOne : KrellTransportNotifyPackage() {
    var measurement: BIAMeasurementTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray) {
        // Multi-byte fields are big-endian: weight bytes 00 00 01 F4 give 500. Content shorter
        // than 11 bytes throws ArrayIndexOutOfBoundsException.
        measurement = BIAMeasurementTransportObject(
            weight = ByteUtil.byte2UnsignedLong(data[0]) shl 24 or
                    (ByteUtil.byte2UnsignedLong(data[1]) shl 16) or
                    (ByteUtil.byte2UnsignedLong(data[2]) shl 8) or
                    (ByteUtil.byte2UnsignedLong(data[3]) shl 0),
            bodyFatRate = ByteUtil.byte2UnsignedInt(data[4]) shl 8 or (ByteUtil.byte2UnsignedInt(data[5]) shl 0),
            bodyFatLoss = ByteUtil.byte2UnsignedInt(data[6]),
            fatWeightCorrection = ByteUtil.byte2UnsignedInt(data[7]),
            muscleWeightCorrection = ByteUtil.byte2UnsignedInt(data[8]),
            bmr = ByteUtil.byte2UnsignedInt(data[9]) shl 8 or (ByteUtil.byte2UnsignedInt(data[10]) shl 0),
            bodyFatPercent = 0,
            bodyFatPercentWithoutBody = 0,
            subCutaneousFatPercent = 0,
            measuredAt = Date(0L),
            bodyFat = 0,
            muscle = 0
        )
    }
}
