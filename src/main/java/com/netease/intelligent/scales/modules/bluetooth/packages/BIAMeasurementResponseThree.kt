package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject

/**
 * Fills only bodyType and bodyScore, one unsigned byte each from content bytes 0 and 1.
 */
class BIAMeasurementResponseThree : KrellTransportNotifyPackage() {
    var measurement: BIAMeasurementTransportObject? = null

    override fun fromByteArrayContent(data: ByteArray) {
        measurement = BIAMeasurementTransportObject(
            bodyType = ByteUtil.byte2UnsignedInt(data[0]),
            bodyScore = ByteUtil.byte2UnsignedInt(data[1])
        )
    }
}
