/*
 * Holds the battery percentage taken from a notification payload.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

class Electric : TransportNotifyPackage() {

    var percent: Int = 0

    override fun fromByteArray(data: ByteArray) {
        // The byte is signed, so raw values above 0x7F become negative.
        percent = data[4].toInt()
    }
}
