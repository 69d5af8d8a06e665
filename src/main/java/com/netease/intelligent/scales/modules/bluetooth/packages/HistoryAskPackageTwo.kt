package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject
import java.util.Calendar

/**
 * Percentages are in bytes 0–5, bodyAgeState in 6 and the timestamp in 7–11, so at least 12
 * content bytes are needed.
 */
internal class HistoryAskPackageTwo : KrellTransportNotifyPackage() {
    var history: HistoryTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray
    ) {
        history = HistoryTransportObject(
            weight = 0L,
            bodyFatRate = 0,
            bodyFatLoss = 0,
            fatWeightCorrection = 0,
            muscleWeightCorrection = 0,
            bmr = 0,
            bodyFatPercent = ByteUtil.byte2UnsignedInt(data[0]) shl 8 or (ByteUtil.byte2UnsignedInt(data[1]) shl 0),
            bodyFatPercentWithoutBody = ByteUtil.byte2UnsignedInt(data[2]) shl 8 or (ByteUtil.byte2UnsignedInt(data[3]) shl 0),
            subCutaneousFatPercent = ByteUtil.byte2UnsignedInt(data[4]) shl 8 or (ByteUtil.byte2UnsignedInt(data[5]) shl 0),
            bodyAgeState = ByteUtil.byte2UnsignedInt(data[6]),
            measuredAt = Calendar.getInstance().apply {
                // Without clear(), the seconds and milliseconds of the current time would leak
                // into measuredAt.
                clear()
                // A year byte of 125 gives 2025. One byte limits years to 1900–2155.
                this.set(Calendar.YEAR, ByteUtil.byte2UnsignedInt(data[7]) + 1900)
                // Wire months 1–12 map to Calendar's 0–11.
                this.set(Calendar.MONTH, ByteUtil.byte2UnsignedInt(data[8]) - 1)
                this.set(Calendar.DAY_OF_MONTH, ByteUtil.byte2UnsignedInt(data[9]))
                this.set(Calendar.HOUR_OF_DAY, ByteUtil.byte2UnsignedInt(data[10]))
                this.set(Calendar.MINUTE, ByteUtil.byte2UnsignedInt(data[11]))
            }.time
        )
    }
}
