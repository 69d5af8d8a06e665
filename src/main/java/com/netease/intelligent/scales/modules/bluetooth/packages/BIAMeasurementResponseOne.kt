package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject

/**
 * Reads userId (u32), weight (u16, 0.1 kg), body age, fat level, bone weight (u8 each) and muscle
 * weight (u16) from eleven content bytes; the other fields stay zero for parts two and three.
 */
class BIAMeasurementResponseOne : KrellTransportNotifyPackage() {
    var measurement: BIAMeasurementTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray) {
        // Multi-byte fields are big-endian: weight bytes 00 00 01 F4 give 500. Content shorter
        // than 11 bytes throws ArrayIndexOutOfBoundsException.
        measurement = BIAMeasurementTransportObject(
            userId = ByteUtil.byte2UnsignedLong(data[0]) shl 24 or (ByteUtil.byte2UnsignedLong(data[1]) shl 16) or (ByteUtil.byte2UnsignedLong(data[2]) shl 8) or (ByteUtil.byte2UnsignedLong(data[3]) shl 0),
            weight = ByteUtil.byte2UnsignedInt(data[4]) shl 8 or (ByteUtil.byte2UnsignedInt(data[5]) shl 0),
            bodyAge = ByteUtil.byte2UnsignedInt(data[6]),
            fatLevel = ByteUtil.byte2UnsignedInt(data[7]),
            boneWeight = ByteUtil.byte2UnsignedInt(data[8]),
            muscleWeight = ByteUtil.byte2UnsignedInt(data[9]) shl 8 or (ByteUtil.byte2UnsignedInt(data[10]) shl 0)
        )
    }
}
