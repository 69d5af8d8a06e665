/*
 * Logs a fixed debug message for each Boolean received and ignores the value itself.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

object SoftApScanLogger : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        L.debug("WifiBindActivity", "scan wifi")
    }
}
