/*
 * Ignores the event's content and checks the currently connected Wi-Fi SSID, passing the event
 * only when that SSID is not the equipment's soft AP.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.StateListenerService.NetworkEvent
import io.reactivex.functions.Predicate

internal  class SetupWifiNotSoftApPredicate(private val flow : SetupWifiNetworkFlow) : Predicate<NetworkEvent> {
    override fun test(event: NetworkEvent): Boolean = !flow.activity.isSoftApOfEquip(
            flow.activity.mWifiHelper.getSsid(
                    flow.activity.mWifiHelper.connectionWifiInfo
            )
    )
}
