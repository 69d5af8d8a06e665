package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject
import java.util.Calendar

/**
 * Body water, BMR and fat weight are in bytes 0–5, heart rate in 6 and the timestamp in 7–11, so
 * at least 12 content bytes are needed.
 */
class HistoryAskPackageTwo : KrellTransportNotifyPackage() {
    var history: HistoryTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray
    ) {
        history = HistoryTransportObject(
            userId = 0L,
            weight = 0,
            bodyAge = 0,
            fatLevel = 0,
            boneWeight = 0,
            muscleWeight = 0,
            bodyWater = ByteUtil.byte2UnsignedInt(data[0]) shl 8 or (ByteUtil.byte2UnsignedInt(data[1]) shl 0),
            BMR = ByteUtil.byte2UnsignedInt(data[2]) shl 8 or (ByteUtil.byte2UnsignedInt(data[3]) shl 0),
            fatWeight = ByteUtil.byte2UnsignedInt(data[4]) shl 8 or (ByteUtil.byte2UnsignedInt(data[5]) shl 0),
            heartRate = ByteUtil.byte2UnsignedInt(data[6]),
            time = Calendar.getInstance().apply {
                clear()
                // Year is an offset from 1900 and the wire month is 1-based.
                this.set(Calendar.YEAR, ByteUtil.byte2UnsignedInt(data[7]) + 1900)
                this.set(Calendar.MONTH, ByteUtil.byte2UnsignedInt(data[8]) - 1)
                this.set(Calendar.DAY_OF_MONTH, ByteUtil.byte2UnsignedInt(data[9]))
                this.set(Calendar.HOUR_OF_DAY, ByteUtil.byte2UnsignedInt(data[10]))
                this.set(Calendar.MINUTE, ByteUtil.byte2UnsignedInt(data[11]))
            }.time
        )
    }
}
