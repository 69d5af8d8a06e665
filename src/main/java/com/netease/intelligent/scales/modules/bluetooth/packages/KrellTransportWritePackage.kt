/*
 * Frames subclass content for sending as a 0xAA marker, a length byte, the type byte, the content
 * and a trailing checksum byte.
 */
package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.bluetooth.packages.TransportWritePackage
import kotlin.experimental.and

abstract class KrellTransportWritePackage : TransportWritePackage {
    abstract val type: Byte
    abstract fun toByteArrayContent(): ByteArray

    override fun toByteArray(): ByteArray {
        val content = this.toByteArrayContent()
        val total = 4 + content.size
        val data = ByteArray(total)
        data[0] = 0xAA.toByte()
        // The length counts everything after the first two bytes, so 5 content bytes give a total
        // of 9 and a length of 7.
        data[1] = (total - 2 and 0xFF).toByte()
        data[2] = type
        for (i in content.indices) {
            data[i + 3] = content[i]
        }
        // Sums the type and content bytes as signed values, and only the low eight bits are
        // stored.
        var checksum = 0
        for (i in 2 until total - 1) {
            checksum += data[i]
        }
        data[total - 1] = checksum.toByte() and 0xFF.toByte()
        return data
    }
}
