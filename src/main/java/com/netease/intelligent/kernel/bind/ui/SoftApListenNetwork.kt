/*
 * Waits for the device's soft AP to become the connected Wi-Fi network and gives up after two
 * seconds.
 */
package com.netease.intelligent.kernel.bind.ui

import android.net.wifi.ScanResult
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

class SoftApListenNetwork(
    private val parent: ConnectSoftApMapper,
    private val scanResult: ScanResult
) : Function<ScanResult, Publisher<out ScanResult>> {
    override fun apply(it: ScanResult): Publisher<out ScanResult> {
        L.debug("WifiBindActivity", "start listen android.net.conn.CONNECTIVITY_CHANGE")
        // A network event is kept only when the current connection's BSSID equals the scan
        // result's BSSID; take(1) stops at the first match.
        return StateListenerService.listenNetwork()
            .filter {
                val connectionWifiInfo = parent.activity.mWifiHelper.connectionWifiInfo
                L.debug("WifiBindActivity", "listen wifi -> ${connectionWifiInfo?.ssid}")
                connectionWifiInfo != null && connectionWifiInfo.bssid == scanResult.BSSID
            }
            .take(1)
            .ambWith(
                Flowable.timer(2, TimeUnit.SECONDS)
                    .flatMap(SoftApConnectTimeoutError)
            )
            .flatMap {
                // Swaps the network event for the scan result so the chain keeps emitting
                // ScanResult.
                Flowable.just(scanResult)
            }
    }
}
