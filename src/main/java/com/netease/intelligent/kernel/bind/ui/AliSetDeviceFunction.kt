/*
 * Flat-maps a discovered device into a provisioning stream, so provisioning starts for each device
 * that reaches it.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class AliSetDeviceFunction(
    val parent: ConfigAndBindAli
) : Function<DeviceInfo, Publisher<out DeviceInfo>> {

    override fun apply(device: DeviceInfo): Publisher<out DeviceInfo> {
        // 1.设置要配网的设备
        AddDeviceBiz.getInstance().setDevice(device)
        // 2.开启阿里配网
        return Flowable.create(AliSubscriber(this), BackpressureStrategy.BUFFER)
    }

}
