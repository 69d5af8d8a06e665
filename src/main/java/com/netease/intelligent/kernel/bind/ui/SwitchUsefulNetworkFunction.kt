/*
 * Decides whether the phone must leave the device's soft-AP Wi-Fi before normal networking
 * resumes. If the current SSID belongs to the device, it starts ExitSoftSource on a new thread and
 * races it against a five-second timer whose fallback also emits true. Otherwise it emits true at
 * once, so both paths yield true.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * 切换到有网网络
 */
internal class SwitchUsefulNetworkFunction(val activity: WifiBindActivity) :
        Function<Any, Publisher<out Boolean>> {
    override fun apply(it: Any): Publisher<out Boolean> {
        //判断是否连接到设备Wi-Fi
        val connectionWifiInfo = activity.mWifiHelper.getConnectionWifiInfo()
        val ssid = activity.mWifiHelper.getSsid(connectionWifiInfo)
        // ambWith keeps whichever branch signals first. If exitSoft blocks longer than 5 seconds,
        // the timer's true is delivered instead and the exit branch is cancelled.
        return if (activity.isSoftApOfEquip(ssid)) {
            //设备还处于softAP模式
            //1、如果设备处于SoftAp模式，那么退出SoftAp或者等待5秒后退出
            Flowable.create(ExitSoftSource(this), BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.newThread())
                    .ambWith(Flowable.timer(5, TimeUnit.SECONDS, Schedulers.newThread()).flatMap(
                            ExitSoftTimeoutFunction))
        } else {
            // The phone is not on the device's soft AP, so no exit is needed. The input item is
            // ignored in both branches.
            Flowable.just(true)
        }
    }
}
