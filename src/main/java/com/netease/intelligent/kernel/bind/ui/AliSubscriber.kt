/*
 * Starts Aliyun provisioning each time the Flowable is subscribed, and routes the SDK callbacks to
 * this subscriber's emitter.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.netease.intelligent.base.util.L
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class AliSubscriber(
    val parent: AliSetDeviceFunction
) : FlowableOnSubscribe<DeviceInfo> {

    override fun subscribe(emitter: FlowableEmitter<DeviceInfo>) {
        // Any earlier session is stopped first, so a resubscription does not overlap a running
        // one.
        AddDeviceBiz.getInstance().stopAddDevice()
        L.debug("WifiBindActivity", "阿里云-开始配网")
        // The object three parents up serves as the context argument.
        AddDeviceBiz.getInstance().startAddDevice(parent.parent.parent, AliProvisionListener(this, emitter))
    }

}
