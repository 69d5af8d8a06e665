/*
 * Decodes the first part of a history record from a list notification. The list base class has
 * already removed the index/size header byte, so offset 0 here is the start of the user id. Only
 * the user id, weight and body-composition fields in bytes 0–10 are read. Body water, BMR, fat
 * weight and heart rate are set to zero, and time is null.
 */
package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject

class HistoryAskPackageOne : KrellListTransportNotifyPackage() {
    var history: HistoryTransportObject? = null
    override fun fromByteArrayItem(data: ByteArray) {
        history = HistoryTransportObject(
            userId = ByteUtil.byte2UnsignedLong(data[0]) shl 24 or (ByteUtil.byte2UnsignedLong(data[1]) shl 16) or (ByteUtil.byte2UnsignedLong(data[2]) shl 8) or (ByteUtil.byte2UnsignedLong(data[3]) shl 0),
            weight = ByteUtil.byte2UnsignedInt(data[4]) shl 8 or (ByteUtil.byte2UnsignedInt(data[5]) shl 0),
            bodyAge = ByteUtil.byte2UnsignedInt(data[6]),
            fatLevel = ByteUtil.byte2UnsignedInt(data[7]),
            boneWeight = ByteUtil.byte2UnsignedInt(data[8]),
            muscleWeight = ByteUtil.byte2UnsignedInt(data[9]) shl 8 or (ByteUtil.byte2UnsignedInt(data[10]) shl 0),
            bodyWater = 0,
            BMR = 0,
            fatWeight = 0,
            heartRate = 0,
            time = null
        )
    }
}
