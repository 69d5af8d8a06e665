package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject
import java.util.Date

/**
 * This is not a list package, so there is no header byte. bodyFat and muscle are the first two
 * content bytes, and all other fields are zero.
 */
internal class HistoryAskPackageThree : KrellTransportNotifyPackage() {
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
            bodyFatPercent = 0,
            bodyFatPercentWithoutBody = 0,
            subCutaneousFatPercent = 0,
            bodyAgeState = 0,
            measuredAt = Date(0L),
            bodyFat = ByteUtil.byte2UnsignedInt(data[0]),
            muscle = ByteUtil.byte2UnsignedInt(data[1]),
        )
    }
}
