/*
 * Splits a notify byte list into two-byte frames and turns each known pair into a Carry model
 * package. parse slides a window over the bytes, and packData picks the model from the pair's
 * uppercase hex and fills it with the same bytes.
 */
package com.netease.intelligent.massage.modules.bluetooth

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage
import com.netease.intelligent.base.bluetooth.parser.NotifyDataParser
import com.netease.intelligent.base.bluetooth.util.HexUtil
import com.netease.intelligent.massage.model.CarryControlState
import com.netease.intelligent.massage.model.CarryTiming
import com.netease.intelligent.massage.model.FallOff
import com.netease.intelligent.massage.model.Shutdown

class CarryNotifyDataParser : NotifyDataParser() {

    private val DATA_LENGTH = 2

    override fun parse(data: List<Byte>): MutableList<TransportNotifyPackage> {
        val list = mutableListOf<TransportNotifyPackage>()
        var i = 0
        while (i <= data.size - DATA_LENGTH) {
            val datum = data.subList(i, i + DATA_LENGTH)
            val transportNotifyPackage = packData(datum)
            if (transportNotifyPackage != null) {
                list.add(transportNotifyPackage)
                // With the i++ below, this skips two bytes after a match, while an unknown pair
                // moves the window by one byte. For example, 04 00 05 05 yields FallOff at 0 and
                // Shutdown at 2, then stops at 4. A list shorter than two bytes returns an empty
                // list.
                i += DATA_LENGTH - 1
            }
            i++
        }
        return list
    }

    private fun packData(data: List<Byte>): TransportNotifyPackage? {
        val hexStr = HexUtil.encodeHexStr(data.toByteArray(), false)
        val notifyPackage = when {
            // This is checked before the 02 case, so a 02 pair whose second byte is E0 to EF
            // becomes CarryTiming rather than CarryControlState.
            hexStr.startsWith("02E") -> CarryTiming()
            (hexStr.startsWith("02") || hexStr.startsWith("03") || hexStr.startsWith("07")) && !hexStr.endsWith("F6") -> CarryControlState()
            hexStr == "0400" -> FallOff()
            hexStr == "0505" -> Shutdown()
            else -> null
        }
        notifyPackage?.fromByteArray(data.toByteArray())
        return notifyPackage
    }
}
