/*
 * A notification package with no fields, whose parsing ignores the payload.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

class FallOff : TransportNotifyPackage() {

    override fun fromByteArray(data: ByteArray) {

    }
}
