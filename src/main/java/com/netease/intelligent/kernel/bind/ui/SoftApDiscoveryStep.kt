/*
 * Finds the SoftAP or beacon device that matches the current product through Aliyun local
 * discovery and emits its DeviceInfo, marked to use the SoftAP link type. The Boolean input is
 * ignored. Any earlier discovery is stopped before a new one starts, and the first onDeviceFound
 * callback decides the outcome.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.SoftApNotFoundException

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

import java.util.EnumSet

import org.reactivestreams.Publisher

class SoftApDiscoveryStep(private val step: ConfigAndBindAliStep) : Function<Boolean, Publisher<out DeviceInfo>> {

    override fun apply(it: Boolean): Publisher<out DeviceInfo> {
        return Flowable.create(object : FlowableOnSubscribe<DeviceInfo> {
            override fun subscribe(emitter: FlowableEmitter<DeviceInfo>) {
                // Stopping first leaves no earlier discovery session running alongside the new
                // one.
                LocalDeviceMgr.getInstance().stopDiscovery()
                L.debug("WifiBindActivity", "阿里云-开始发现设备")
                LocalDeviceMgr.getInstance().startDiscovery(step.activity, EnumSet.of(DiscoveryType.SOFT_AP_DEVICE, DiscoveryType.BEACON_DEVICE), null, object : IDeviceDiscoveryListener {
                    override fun onDeviceFound(type: DiscoveryType?, list: MutableList<DeviceInfo>?) {
                        // A device matches only when its productKey equals the activity's mProduct
                        // platformProductKey; if mProduct is null, the key compared against is
                        // null.
                        val softAPInfo = list!!.firstOrNull {
                            it.productKey == step.activity.mProduct?.platformProductKey
                        }
                        // The link type is set on the found DeviceInfo before it is emitted, so
                        // later provisioning steps see the forced SoftAP mode.
                        softAPInfo?.linkType = "ForceAliLinkTypeSoftAP"
                        // Discovery is stopped on the first callback whether or not a match was
                        // found, so a device reported later is not seen.
                        LocalDeviceMgr.getInstance().stopDiscovery()
                        if (softAPInfo != null) {
                            emitter.onNext(softAPInfo)
                        } else {
                            // No matching device in the first batch fails the chain with
                            // SoftApNotFoundException.
                            emitter.onError(SoftApNotFoundException("获取不到SoftAp，设备未进入配网模式"))
                        }
                    }
                })
            }
        }, BackpressureStrategy.BUFFER)
    }
}
