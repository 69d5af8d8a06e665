/*
 * Asks mWifiHelper to join the soft AP from the scan result, then records the SSID and network id
 * on the activity.
 */
package com.netease.intelligent.kernel.bind.ui

import android.net.wifi.ScanResult
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.AutoConnectSoftApFailException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

class SoftApConnector(
    private val parent: ConnectSoftApMapper,
    private val scanResult: ScanResult
) : Function<ScanResult, Publisher<out ScanResult>> {
    override fun apply(it: ScanResult): Publisher<out ScanResult> {
        L.debug("WifiBindActivity", "connect softAp:${scanResult.SSID}")
        // A password is passed only when isMidea is true; otherwise takeIf yields null. When
        // called from ConnectSoftApMapper, it and scanResult are the same object.
        val netId =
                parent.activity.mWifiHelper.connect(it, parent.activity.takeIf(WifiBindActivity::isMidea)?.let { "12345678" })
        // A negative netId counts as failure; the thrown exception becomes an error in the calling
        // flatMap.
        return if (netId < 0) {
            L.debug("WifiBindActivity", "connect softAp失败返回，netId:$netId")
            throw AutoConnectSoftApFailException("自动连接设备SoftAp失败，需要用户手动切换")
        } else {
            L.debug("WifiBindActivity", "connect softAp成功返回，netId:$netId")
            parent.activity.mSoftApSsid = scanResult.SSID
            parent.activity.mSoftApNetId = netId
            Flowable.just(scanResult)
        }
    }
}
