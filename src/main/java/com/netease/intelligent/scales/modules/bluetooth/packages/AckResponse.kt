/*
 * Parses no fields; the content bytes are accepted and ignored.
 */
package com.netease.intelligent.scales.modules.bluetooth.packages

class AckResponse : KrellTransportNotifyPackage() {
    override fun fromByteArrayContent(data: ByteArray) {
    }
}
