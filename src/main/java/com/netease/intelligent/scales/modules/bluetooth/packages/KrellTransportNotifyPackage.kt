/*
 * Drops three leading frame bytes and one trailing byte, then passes the remaining content to the
 * subclass parser.
 */
package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

abstract class KrellTransportNotifyPackage : TransportNotifyPackage() {
    abstract fun fromByteArrayContent(data: ByteArray)

    override fun fromByteArray(data: ByteArray) {
        this.fromByteArrayContent(data.copyOfRange(3, data.size - 1))
    }
}
