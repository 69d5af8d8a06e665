/*
 * On subscription, requests the device token from the local device manager using the product's
 * platform key and the provisioned device's name.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class TokenSubscriber(
    val parent: TokenFunction,
    val device: DeviceInfo
) : FlowableOnSubscribe<DeviceInfo> {

    override fun subscribe(emitter: FlowableEmitter<DeviceInfo>) {
        // 通过productKey 和 deviceName 获取token
        val param = GetTokenParams()

        // If mProduct is null, the key stays null and the request is still sent.
        param.productKey = parent.parent.parent.mProduct?.platformProductKey
        param.deviceName = device.deviceName
        // The listener holds the emitter, so results arrive asynchronously after subscribe
        // returns.
        LocalDeviceMgr.getInstance().getDeviceToken(parent.parent.parent, param, TokenGetListener(this, emitter))
    }

}
