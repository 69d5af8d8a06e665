/*
 * Decodes one user entry from a list notification into a UserTransportObject. The list base class
 * fills listIndex and listSize from the header byte and passes only the item bytes here. Unknown
 * enum codes are mapped to defaults rather than rejected.
 */
package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.bluetooth.`object`.UserTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit

class UserAskPackage : KrellListTransportNotifyPackage() {
    var user: UserTransportObject? = null
    override fun fromByteArrayItem(data: ByteArray) {
        // Offsets start after the list header: id in 0–3 (big-endian, as a Long), age in 4, height
        // in 5, sex in 6, unit in 7 and weight in 8–9 (big-endian).
        user = UserTransportObject(
            id = ByteUtil.byte2UnsignedLong(data[0]) shl 24 or (ByteUtil.byte2UnsignedLong(data[1]) shl 16) or (ByteUtil.byte2UnsignedLong(data[2]) shl 8) or (ByteUtil.byte2UnsignedLong(data[3]) shl 0),
            age = ByteUtil.byte2UnsignedInt(data[4]),
            height = ByteUtil.byte2UnsignedInt(data[5]),
            sex = ByteUtil.byte2UnsignedInt(data[6]).let { value ->
                if (value == Sex.Male.value) {
                    Sex.Male
                } else if (value == Sex.Female.value) {
                    Sex.Female
                } else {
                    // Any sex code other than the Male or Female value falls back to Male.
                    Sex.Male
                }
            },
            weightUnit = ByteUtil.byte2UnsignedInt(data[7]).let { value ->
                if (value == WeightUnit.Kg.value) {
                    WeightUnit.Kg
                } else if (value == WeightUnit.Lb.value) {
                    WeightUnit.Lb
                } else if (value == WeightUnit.St.value) {
                    WeightUnit.St
                } else if (value == WeightUnit.Jin.value) {
                    WeightUnit.Jin
                } else {
                    // Unit codes that match none of the four known values default to Kg.
                    WeightUnit.Kg
                }
            },
            weight = ByteUtil.byte2UnsignedInt(data[8]) shl 8 or (ByteUtil.byte2UnsignedInt(data[9]) shl 0)
        );
    }
}
