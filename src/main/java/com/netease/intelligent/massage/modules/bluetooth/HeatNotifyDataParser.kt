/*
 * Decodes Heat device notifications by scanning the byte list for five-byte frames that begin with
 * 0x48. It maps each frame's uppercase hex prefix to a model package, which is then filled from
 * the same five bytes. Frames with an unknown prefix are skipped one byte at a time.
 */
package com.netease.intelligent.massage.modules.bluetooth

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage
import com.netease.intelligent.base.bluetooth.parser.NotifyDataParser
import com.netease.intelligent.base.bluetooth.util.HexUtil
import com.netease.intelligent.massage.model.Electric
import com.netease.intelligent.massage.model.FallOff
import com.netease.intelligent.massage.model.HeatControlState
import com.netease.intelligent.massage.model.HeatState
import com.netease.intelligent.massage.model.HeatTiming
import com.netease.intelligent.massage.model.RunningTiming
import com.netease.intelligent.massage.model.UsbState
import com.netease.intelligent.massage.model.Version

class HeatNotifyDataParser : NotifyDataParser() {

    private val DATA_LENGTH = 5

    override fun parse(data: List<Byte>): MutableList<TransportNotifyPackage> {
        val list = mutableListOf<TransportNotifyPackage>()
        var i = 0
        while (i <= data.size - DATA_LENGTH) {
            // Only a 0x48 byte can open a frame, and a list shorter than five bytes produces an
            // empty list.
            if (data[i] == 0x48.toByte()) {
                val datum = data.subList(i, i + DATA_LENGTH)
                val transportNotifyPackage = packData(datum)
                if (transportNotifyPackage != null) {
                    list.add(transportNotifyPackage)
                    // With the increment below, this jumps five bytes past a match. For example,
                    // with 00 48 4D 01 02 03, i=0 is skipped, i=1 yields HeatControlState, i
                    // becomes 6 and the loop ends.
                    i += DATA_LENGTH - 1
                }
            }
            i ++
        }
        return list
    }

    private fun packData(data: List<Byte>): TransportNotifyPackage? {
        val hexStr = HexUtil.encodeHexStr(data.toByteArray(), false)
        // The first matching branch wins. Three prefixes give HeatTiming and two give HeatState,
        // and 4855425300 must equal the whole frame to count as FallOff.
        val notifyPackage = when {
            hexStr.startsWith("484D") -> HeatControlState()
            hexStr.startsWith("485254") -> RunningTiming()
            hexStr == "4855425300"-> FallOff()
            hexStr.startsWith("48425156") -> Electric()
            hexStr.startsWith("48575354") -> HeatTiming()
            hexStr.startsWith("4853544D") -> HeatTiming()
            hexStr.startsWith("48555342") -> UsbState()
            hexStr.startsWith("48485453") -> HeatState()
            hexStr.startsWith("48574F4E") -> HeatState()
            hexStr.startsWith("48544D") -> HeatTiming()
            hexStr.startsWith("48435643") -> Version()
            else -> null
        }
        notifyPackage?.fromByteArray(data.toByteArray())
        return notifyPackage
    }

}
