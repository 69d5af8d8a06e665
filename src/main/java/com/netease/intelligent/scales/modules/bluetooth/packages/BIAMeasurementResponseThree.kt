package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import java.util.Date

/**
 * Fills only bodyFat and muscle, one unsigned byte each from content bytes 0 and 1. Every other
 * field is zero and measuredAt is the epoch.
 */
internal class BIAMeasurementResponseThree : KrellTransportNotifyPackage() {
    var measurement: BIAMeasurementTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray) {
        measurement = BIAMeasurementTransportObject(
            weight = 0L,
            bodyFatRate = 0,
            bodyFatLoss = 0,
            fatWeightCorrection = 0,
            muscleWeightCorrection = 0,
            bmr = 0,
            bodyFatPercent = 0,
            bodyFatPercentWithoutBody = 0,
            subCutaneousFatPercent = 0,
            measuredAt = Date(0L),
            bodyFat = ByteUtil.byte2UnsignedInt(data[0]),
            muscle = ByteUtil.byte2UnsignedInt(data[1]),
        )
    }
}
