package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject

/**
 * This is not a list package, so there is no header byte. bodyType and score are the first two
 * content bytes, and all other fields are zero.
 */
class HistoryAskPackageThree : KrellTransportNotifyPackage() {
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
            bodyWater = 0,
            BMR = 0,
            fatWeight = 0,
            heartRate = 0,
            time = null,
            bodyType = ByteUtil.byte2UnsignedInt(data[0]),
            score = ByteUtil.byte2UnsignedInt(data[1])
        )
    }
}
