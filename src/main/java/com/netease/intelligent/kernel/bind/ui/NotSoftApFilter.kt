/*
 * Drops network events while the phone is still connected to the device's soft-AP Wi-Fi.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.StateListenerService
import io.reactivex.functions.Predicate

internal class NotSoftApFilter(private val owner: ListenNetworkFunction) :
        Predicate<StateListenerService.NetworkEvent> {
    /**
     * The event is never read. The decision re-reads the currently connected SSID from the
     * activity's Wi-Fi helper at the moment test runs.
     */
    override fun test(it: StateListenerService.NetworkEvent): Boolean {
        //过滤掉SoftAp的连接
        return !owner.activity.isSoftApOfEquip(
                owner.activity.mWifiHelper.getSsid(owner.activity.mWifiHelper.getConnectionWifiInfo()))
    }
}
