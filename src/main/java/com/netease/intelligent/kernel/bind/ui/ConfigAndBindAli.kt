/*
 * Runs the Aliyun steps for one discovered device in order. Each flatMap starts only on the items
 * of the step before it, so an error in an earlier step ends the chain before binding.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.netease.intelligent.kernel.store.entry.Equip
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/**
 * 阿里云配网绑定：下发Wi-Fi配网，取绑定token并绑定到阿里云账号，再绑定到自己的服务器
 */
internal class ConfigAndBindAli(val parent: WifiBindActivity) : Function<DeviceInfo, Publisher<out Equip>> {
    override fun apply(device: DeviceInfo): Publisher<out Equip> = Flowable.just(device)
        .flatMap(AliSetDeviceFunction(this))
        .flatMap(TokenFunction(this))
        .flatMap(BindEquipFunction(this))
}
