/*
 * Strips colons from a Bluetooth address and upper-cases it.
 */
package com.netease.intelligent.kernel.util

import java.util.Locale

object EquipUtil {
    fun translateBluetoothAddress(address: String): String {
        // "a1:b2" becomes "A1B2".
        return address.replace(":", "").uppercase(Locale.getDefault())
    }
}
