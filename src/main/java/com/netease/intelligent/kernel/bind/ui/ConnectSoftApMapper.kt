/*
 * When autoConnect is set, joins the scanned soft AP and waits until it becomes the connected
 * network; otherwise it passes the scan result straight through.
 */
package com.netease.intelligent.kernel.bind.ui

import android.net.wifi.ScanResult
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

class ConnectSoftApMapper(
    internal val activity: WifiBindActivity,
    private val autoConnect: Boolean
) : Function<ScanResult, Publisher<out ScanResult>> {
    override fun apply(scanResult: ScanResult): Publisher<out ScanResult> {
        return if (autoConnect)
            // SoftApConnector runs first, then a three-second delay, then SoftApListenNetwork; an
            // exception or error in either step ends the returned stream with that error.
            Flowable.just(scanResult)
                .doOnNext(SoftApScanResultIgnorer)
                .flatMap(SoftApConnector(this, scanResult))
                .delay(3, TimeUnit.SECONDS)
                .flatMap(SoftApListenNetwork(this, scanResult))
        else
            Flowable.just(scanResult)
    }
}
