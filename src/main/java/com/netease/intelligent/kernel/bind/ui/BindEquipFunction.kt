/*
 * Turns a provisioned device into a bind request, keyed only by its deviceName, using the owner
 * two parents up.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.netease.intelligent.kernel.store.entry.Equip
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class BindEquipFunction(
    private val parent: ConfigAndBindAli
) : Function<DeviceInfo, Publisher<out Equip>> {

    override fun apply(it: DeviceInfo): Publisher<out Equip> {
        // 3.绑定设备
        return parent.parent.bindEquip(it.deviceName)
    }

}
