/*
 * Turns the first connected, non-soft-AP network event into the SN result. A blank equipSn becomes
 * a GetSnEmptyException error; any other value is stored in mEquipSn and emitted once.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService.NetworkEvent
import com.netease.intelligent.kernel.bind.util.GetSnEmptyException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class SetupWifiSnResolver(
    private val flow: SetupWifiNetworkFlow, private val equipSn : String
) : Function<NetworkEvent, Publisher<out String>> {
    override fun apply(it: NetworkEvent): Publisher<out String> =
        if (equipSn.isBlank()) {
            L.debug("WifiBindActivity", "send ssid/pwd fail-AP自动断开，但是SN为空")
            Flowable.error(
                GetSnEmptyException("配网失败，发送SSID/PWD后，AP自动断开，设备SN为空")
            )
        } else {
            flow.activity.mEquipSn = equipSn
            Flowable.just(equipSn)
        }
}
