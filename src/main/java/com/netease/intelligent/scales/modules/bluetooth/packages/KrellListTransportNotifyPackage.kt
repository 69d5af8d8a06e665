/*
 * Strips a one-byte list header and passes the rest to fromByteArrayItem.
 */
package com.netease.intelligent.scales.modules.bluetooth.packages

abstract class KrellListTransportNotifyPackage : KrellTransportNotifyPackage() {
    var listIndex: Int? = null
    var listSize: Int? = null

    override fun fromByteArrayContent(data: ByteArray) {
        // The high nibble is the index and the low nibble is the size, so 0x23 gives index 2 and
        // size 3.
        listIndex = (data[0].toInt() and 0xF0) shr 4
        listSize = data[0].toInt() and 0x0F
        fromByteArrayItem(data.copyOfRange(1, data.size))
    }

    abstract fun fromByteArrayItem(data: ByteArray)
}
