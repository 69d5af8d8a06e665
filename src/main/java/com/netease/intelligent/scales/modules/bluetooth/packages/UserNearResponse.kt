/*
 * Wraps all item bytes after the list header byte into an UnsignedInt user id.
 */
package com.netease.intelligent.scales.modules.bluetooth.packages

import com.netease.intelligent.base.bluetooth.number.UnsignedInt

class UserNearResponse : KrellListTransportNotifyPackage() {
    var userId: UnsignedInt? = null
    override fun fromByteArrayItem(data: ByteArray) {
        userId = UnsignedInt(data)
    }
}
