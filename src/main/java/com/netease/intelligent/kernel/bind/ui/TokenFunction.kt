/*
 * Flat-maps a provisioned device into a token stream. TokenSubscriber fetches the device token on
 * subscription, and the stream emits the same DeviceInfo only if the later bind succeeds.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class TokenFunction(
    val parent: ConfigAndBindAli
) : Function<DeviceInfo, Publisher<out DeviceInfo>> {

    override fun apply(device: DeviceInfo): Publisher<out DeviceInfo> {
        return Flowable.create(TokenSubscriber(this, device), BackpressureStrategy.BUFFER)
    }

}
