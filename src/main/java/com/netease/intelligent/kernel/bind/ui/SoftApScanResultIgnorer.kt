/*
 * A Consumer that does nothing with the scan result, so as a doOnNext step it leaves the stream
 * unchanged.
 */
package com.netease.intelligent.kernel.bind.ui

import android.net.wifi.ScanResult
import io.reactivex.functions.Consumer

object SoftApScanResultIgnorer : Consumer<ScanResult> {
    override fun accept(t: ScanResult) {
    }
}
